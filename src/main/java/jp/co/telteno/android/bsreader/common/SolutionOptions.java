/*
 * Four plain enum constants naming solution options, with no fields or behavior.
 */
package jp.co.telteno.android.bsreader.common;

public enum SolutionOptions
{
    DEFAULT,
    SOFTBANK_DL,
    PRIMEWORKS_STREAMING,
    AU_DL;
}
