/*
 * A template field value with its display color, constructed positionally as (value, color).
 */
package com.norvatia.wx.model.MessageTemplate;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ValueColor {
    private String value;
    private String color;
}
