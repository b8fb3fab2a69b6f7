/*
 * Pairs one of our block ids with the normal third-party block configs that block still has to
 * preload. It is a plain holder whose setters store the values as given, null included, with no
 * checks.
 */
package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/** The normal configs of one block that still need a preload. */
public class NormalPlatformBean {

    private String ourBlockId;
    private List<ThirdPartyBlockInfo.BlockConfig> list;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public List<ThirdPartyBlockInfo.BlockConfig> getList() {
        return list;
    }

    public void setList(List<ThirdPartyBlockInfo.BlockConfig> list) {
        this.list = list;
    }
}
