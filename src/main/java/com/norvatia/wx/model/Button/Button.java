/*
 * A type with no fields or methods, so its instances carry no state.
 */
package com.norvatia.wx.model.Button;

public class Button {
}
