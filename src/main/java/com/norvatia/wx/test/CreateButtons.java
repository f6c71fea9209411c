/*
 * Entry point whose main method returns at once without doing anything.
 */
package com.norvatia.wx.test;

public class CreateButtons {
    public static void main(String[] args) {
    }
}
