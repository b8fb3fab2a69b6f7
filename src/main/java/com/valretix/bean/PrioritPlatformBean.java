/*
 * Counterpart of NormalPlatformBean for priority configs: carries a block id and its
 * ThirdPartyBlockInfo.PrioritBlockConfig list awaiting preload, storing both exactly as set
 * without copying or validation.
 */
package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/** The priority configs of one block that still need a preload. */
public class PrioritPlatformBean {

    private String ourBlockId;
    private List<ThirdPartyBlockInfo.PrioritBlockConfig> list;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public List<ThirdPartyBlockInfo.PrioritBlockConfig> getList() {
        return list;
    }

    public void setList(List<ThirdPartyBlockInfo.PrioritBlockConfig> list) {
        this.list = list;
    }
}
