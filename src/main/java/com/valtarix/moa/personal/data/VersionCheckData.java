/*
 * Serializable result of a version check, filled in through setters and read through getters. The
 * strings start empty rather than null and code starts at 1, so an unfilled instance reads as code
 * 1 with no update details and both flags at 0.
 */
package com.valtarix.moa.personal.data;

import java.io.Serializable;

public class VersionCheckData implements Serializable {
    /**
     * A fixed serial id keeps already serialized instances readable after the class changes in
     * compatible ways.
     */
    private static final long serialVersionUID = 7256340869470729420L;
    private int code = 1;
    private String updateUrl = "";
    private String newVersion = "";
    private String newApkSize = "";
    private String newVersionDescription = "";
    private int mustUpdate; //是否需要强制更新
    private int needCheckNet; //是否需要检查网络

    public VersionCheckData() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setNewApkSize(String newApkSize) {
        this.newApkSize = newApkSize;
    }

    public void setNewVersionDescription(String newVersionDescription) {
        this.newVersionDescription = newVersionDescription;
    }

    public void setMustUpdate(int mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public void setNeedCheckNet(int needCheckNet) {
        this.needCheckNet = needCheckNet;
    }

    public int getCode() {
        return code;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getNewVersion() {
        return newVersion;
    }

    /**
     * The getter is spelled getNewAPkSize, with a capital P, and callers must use that exact name
     * to read newApkSize.
     */
    public String getNewAPkSize() {
        return newApkSize;
    }

    public String getNewVersionDescription() {
        return newVersionDescription;
    }

    /**
     * The getter is spelled getmustUpdate, with a lowercase m. It returns the raw int flag.
     */
    public int getmustUpdate() {
        return this.mustUpdate;
    }

    public int getNeedCheckNet() {
      return this.needCheckNet;
    }
}
