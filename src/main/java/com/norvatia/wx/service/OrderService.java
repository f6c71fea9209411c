/*
 * Order lookups for one user: a listing by type with paging, a detail lookup by params plus the
 * client os, and a paged listing by params.
 */
package com.norvatia.wx.service;

import com.norvatia.tools.model.common.ResultJSON;

import java.io.IOException;

public interface OrderService {

    ResultJSON query(String userId, int page, int rows, String type);

    ResultJSON queryDetail(String userId, String os, String params) throws IOException;

    ResultJSON queryPage(String userId, int page, int rows, String params);
}
