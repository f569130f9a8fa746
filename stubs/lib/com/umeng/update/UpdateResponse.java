/*
 * Stand-in for the Umeng update SDK's UpdateResponse (com.umeng.update), which no registry serves:
 * the stand-in update check never finds a new version, so the response carries nothing.
 */
package com.umeng.update;

/**
 * 更新检查结果.
 */
public class UpdateResponse {

}
