/*
 * Declares an empty class CMD with no fields or methods.
 */
package com.belmeza.carsclient;

public class CMD
{
}
