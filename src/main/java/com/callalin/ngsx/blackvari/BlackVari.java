package com.callalin.ngsx.blackvari;

/**
 * Held by NgsX and handed out through NgsX.getBlackVari(); no member of it is called.
 */
public class BlackVari
{
}
