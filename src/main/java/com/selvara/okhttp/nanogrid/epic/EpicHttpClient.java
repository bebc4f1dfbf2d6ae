/*
 * Covers the epic sample, sample-group and rule endpoints on S2iBaseHttpClient through a single
 * constructor. Each method appends an optional id to one constant path and makes one base call:
 * get for lookups, put for enable, setting and delete-by-name, post for collection, and
 * deleteAsync for removal by id. Serialization failures from put and post are printed and
 * swallowed, and no method returns a value.
 */
package com.selvara.okhttp.nanogrid.epic;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.epic.model.EpicCollection;
import com.selvara.okhttp.nanogrid.epic.model.EpicGroupEnable;
import com.selvara.okhttp.nanogrid.epic.model.EpicSampleEnable;
import com.selvara.okhttp.nanogrid.epic.model.EpicSampleInfo;
import com.selvara.okhttp.nanogrid.epic.model.NanogridEpicSampleGroup;
import com.selvara.okhttp.nanogrid.s2ibase.S2iBaseHttpClient;

import java.util.ArrayList;

public class EpicHttpClient extends S2iBaseHttpClient {

    private static final String EPIC_COLLECTION="/nanogridepicsamples/collection";

    private static final String EPIC_GROUP_LIST="/nanogridepicsamplegroups/nanogrid/";


    private static final String EPIC_LIST="/nanoepicrules/user";
    private static final String EPIC_SAMPLES_INFO="/nanoepicrules/";
    private static final String EPIC_SAMPLES_LIST="/nanogridepicsamples/nanogrid/";
    private static final String EPIC_SAMPLES_ENABLE = "/nanogridepicsamples/enable";
    private static final String EPIC_SAMPLES_DELETE = "/nanogridepicsamples/";
    private static final String EPIC_SAMPLES_DELETE_BY_NAME = "/nanogridepicsamples/dname";
    private static final String EPIC_SETTING= "/nanoepicrules/epicsetting";
    private static final String EPIC_GROUP_SAMPLES_LIST="/nanogridepicsamplegroups/";
    /**
     * Holds the same path as EPIC_GROUP_SAMPLES_LIST; only the base call used, get or deleteAsync,
     * tells the two requests apart.
     */
    private static final String EPIC_GROUP_DELETE="/nanogridepicsamplegroups/";
    private static final String EPIC_GROUP_SAMPLES_ENABLE="/nanogridepicsamplegroups/batch/sample/enable";
    private static final String EPIC_SAMPLES_BY_GROUP_ID = "/nanogridepicsamples/groupid/";
    public EpicHttpClient(String host, String token, String bearerHost, String appKey, String merchantAppId, HttpClientCallback httpClientCallback, boolean isShowLog) {
        // Passes 0L in the position where NanogridHttpClient's full constructor passes
        // timeoutMillisecond.
        super(host, token, bearerHost, appKey, merchantAppId, httpClientCallback, isShowLog, 0L);
    }

    public void epicCollection(EpicCollection model) {
        try {
            this.post(EPIC_COLLECTION, model, null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public void epicList() {
        // The list endpoints here pass raw ArrayList as the target type, so no element type
        // reaches the base client.
        this.get(EPIC_LIST, ArrayList.class);
    }

    public void epicSampleInfo(String id) {
        this.get(EPIC_SAMPLES_INFO + id, EpicSampleInfo.class);
    }

    public void epicSampleList(String nanogridId) {
        this.get(EPIC_SAMPLES_LIST + nanogridId, ArrayList.class);
    }

    public void epicSampleEnable(EpicSampleEnable model) {
        try {
            this.put(EPIC_SAMPLES_ENABLE, model, null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is appended unchecked, so a null id makes the path "/nanogridepicsamples/null".
     */
    public void epicSampleDelete(String id) {
        this.deleteAsync(EPIC_SAMPLES_DELETE + id);
    }

    /**
     * Deletion by name goes through a PUT to "/nanogridepicsamples/dname" rather than deleteAsync,
     * and reuses the EpicSampleEnable model as the body.
     */
    public void epicSampleDeleteByName(EpicSampleEnable model) {
        try {
            this.put(EPIC_SAMPLES_DELETE_BY_NAME, model, null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public void epicSetting(EpicSampleInfo model) {
        try {
            // This is the only put in this class that names a response class.
            this.put(EPIC_SETTING, model, EpicSampleInfo.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public void epicGroupSamplesList(String groupId) {
        // Fetching a single group maps the reply to NanogridEpicSampleGroup rather than to a list.
        this.get(EPIC_GROUP_SAMPLES_LIST + groupId, NanogridEpicSampleGroup.class);
    }

    public void epicGroupDelete(String id) {
        this.deleteAsync(EPIC_GROUP_DELETE + id);
    }

    public void epicGroupEnable(EpicGroupEnable model) {
        try {
            this.put(EPIC_GROUP_SAMPLES_ENABLE, model, null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public void epicGroupList(String nanogridId){
        this.get(EPIC_GROUP_LIST+nanogridId,ArrayList.class);
    }

    public void epicSamplesByGroupId(String group_id){
        this.get(EPIC_SAMPLES_BY_GROUP_ID + group_id,ArrayList.class);
    }

}
