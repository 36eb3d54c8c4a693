/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.ixsaren;

public class PushInterpreter{
}
