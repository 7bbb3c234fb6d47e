/*
 * Declares an empty class with no fields or methods.
 */
package it.seltalix.android;

public class Constance_MF
{
}
