/*
 * Declares an empty class that has no fields or methods of its own.
 */
package com.lordavio.fangcheng.bean;

public class Token {
}
