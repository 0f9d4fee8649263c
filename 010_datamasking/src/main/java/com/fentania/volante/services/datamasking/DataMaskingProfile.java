/*
 * Holds one masking profile: its name, whether it is the default, the name of the profile it
 * extends, a global and a profile-level strategy and value pair, and two string-keyed maps. Values
 * are only stored and returned. No setter validates or copies its argument, so callers share any
 * map they pass in. toString joins every field with a tilde.
 */
package com.fentania.volante.services.datamasking;

import java.util.Map;

public class DataMaskingProfile
{
    private String strProfName;
    /**
     * A boolean field, so a profile is not the default until setDefaultProf(true) is called.
     */
    private boolean isDefaultProf;
    private String strExtendProf;

    private String strGlobalMaskStrategy;
    private String strGlobalMaskValue;

    private String strProfMaskStrategy;
    private String strProfMaskValue;

    /**
     * The inner Map type is raw, so nested key and value types are not checked when compiled.
     */
    private Map<String, Map> mapAPI;
    private Map<String, Map> mapEntity;

    public boolean isDefaultProf() {
        return isDefaultProf;
    }

    public void setDefaultProf(boolean defaultProf) {
        isDefaultProf = defaultProf;
    }

    public String getStrGlobalMaskStrategy() {
        return strGlobalMaskStrategy;
    }

    public void setStrGlobalMaskStrategy(String strGlobalMaskStrategy) {
        this.strGlobalMaskStrategy = strGlobalMaskStrategy;
    }

    public String getStrGlobalMaskValue() {
        return strGlobalMaskValue;
    }

    public void setStrGlobalMaskValue(String strGlobalMskValue) {
        this.strGlobalMaskValue = strGlobalMskValue;
    }

    public String getStrProfName() {
        return strProfName;
    }

    public void setStrProfName(String strProfName) {
        this.strProfName = strProfName;
    }

    public String getStrExtendProf() {
        return strExtendProf;
    }

    public void setStrExtendProf(String strExtendProf) {
        this.strExtendProf = strExtendProf;
    }

    public String getStrProfMaskStrategy() {
        return strProfMaskStrategy;
    }

    public void setStrProfMaskStrategy(String strProfMaskStrategy) {
        this.strProfMaskStrategy = strProfMaskStrategy;
    }

    public String getStrProfMaskValue() {
        return strProfMaskValue;
    }

    public void setStrProfMaskValue(String strProfMaskValue) {
        this.strProfMaskValue = strProfMaskValue;
    }

    public Map getMapAPI() {
        return mapAPI;
    }

    /**
     * Takes a raw Map, so any map is assigned to the Map<String, Map> field without a compile-time
     * type check.
     */
    public void setMapAPI(Map mapAPI) {
        this.mapAPI = mapAPI;
    }

    public Map getMapEntity() {
        return mapEntity;
    }

    public void setMapEntity(Map mapEntity) {
        this.mapEntity = mapEntity;
    }

    @Override
    public String toString()
    {
        // Null fields print as "null": a profile named P1 marked default with nothing else set
        // gives "P1~true~null~null~null~null~null~null~null".
        return this.strProfName + "~"  + this.isDefaultProf + "~" + this.strGlobalMaskStrategy + "~" + this.strGlobalMaskValue + "~"
                + this.strExtendProf + "~"+ this.strProfMaskStrategy + "~" + this.strProfMaskValue + "~"
                + this.mapAPI + "~" + this.mapEntity;
    }
}
