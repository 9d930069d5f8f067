/*
 * Declares an empty class with no fields, methods or database code.
 */
package com.jalranex.dingdongjejuadmin.util;

public class DatabaseHelper {
}
