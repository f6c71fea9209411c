/*
 * Stored template defaults that pushOfficialTemplate merges with the keywords the caller supplies.
 */
package com.norvatia.wx.model;

import lombok.Data;

@Data
public class PushTemplateOfficial {
    private String id;
    private String templateId;
    private String first;
    private String remark;
    private String pagePath;
    private String url;
}
