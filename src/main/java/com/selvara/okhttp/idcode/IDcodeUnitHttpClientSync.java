/*
 * Fetches reference lists for trades, addresses and unit types from sp/idcode paths, either whole
 * or filtered by a parent id. Every method calls postSync and returns its result as Object. A
 * JsonProcessingException is printed and yields null, while any other exception propagates through
 * the throws clause. No constructor is declared, so only the implicit no-argument one exists, and
 * it calls the base's no-argument constructor.
 */
package com.selvara.okhttp.idcode;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.idcode.base.IDcodeBaseHttpClient;
import com.selvara.okhttp.idcode.model.AreaInfo;
import com.selvara.okhttp.idcode.model.TradeInfo;
import com.selvara.okhttp.idcode.model.UnitTypeInfo;

import java.util.HashMap;

public class IDcodeUnitHttpClientSync extends IDcodeBaseHttpClient {

    private static final String RESTFULAPI_PATH_SP_IDCODE_TRADES = "/sp/idcode/trades";
    private static final String RESTFULAPI_PATH_SP_IDCODE_TRADES_PARENT_ID = "/sp/idcode/trades/parent/id";
    private static final String RESTFULAPI_PATH_SP_IDCODE_ADDRESSES = "/sp/idcode/addresses";
    private static final String RESTFULAPI_PATH_SP_IDCODE_ADDRESSES_PARENT_ID = "/sp/idcode/addresses/parent/id";
    private static final String RESTFULAPI_PATH_SP_IDCODE_UNITTYPES = "/sp/idcode/unittypes";

    public Object  addresses() throws Exception {
        Object oj = null;
        try {
            // A null parameter map asks for the full address list.
            oj = postSync(RESTFULAPI_PATH_SP_IDCODE_ADDRESSES,null,AreaInfo.class);
        } catch (JsonProcessingException e) {
            System.out.println(e.getMessage());
        }
        return oj;
    }

    public Object addressesParentId( Integer searchId,  Integer level) throws Exception {
        Object oj = null;
        try {
            HashMap<String, String> data = new HashMap<>();
            // Both Integers go through String.valueOf, so searchId 11 and level 2 send
            // address_id_parent "11" and level "2". A null value becomes the text "null".
            data.put("address_id_parent",String.valueOf(searchId));
            data.put("level",String.valueOf(level));
            oj = postSync(RESTFULAPI_PATH_SP_IDCODE_ADDRESSES_PARENT_ID,data,AreaInfo.class);
        } catch (JsonProcessingException e) {
            System.out.println(e.getMessage());
        }
        return oj;
    }

    public Object trades() throws Exception {
        Object oj = null;
        try {
            // Full trade list; tradesParentId below narrows it by trade_id_parent.
            oj = postSync(RESTFULAPI_PATH_SP_IDCODE_TRADES,null,TradeInfo.class);
        } catch (JsonProcessingException e) {
            System.out.println(e.getMessage());
        }
        return oj;
    }

    public Object tradesParentId( Integer searchId) throws Exception {
        Object oj = null;
        try {
            HashMap<String, String> data = new HashMap<>();
            // A null searchId is sent as the text "null".
            data.put("trade_id_parent",String.valueOf(searchId));
            oj = postSync(RESTFULAPI_PATH_SP_IDCODE_TRADES_PARENT_ID,data,TradeInfo.class);
        } catch (JsonProcessingException e) {
            System.out.println(e.getMessage());
        }
        return oj;
    }

    public Object unittypes() throws Exception {
        Object oj = null;
        try {
            // Unit types take no filter, so the map is null.
            oj = postSync(RESTFULAPI_PATH_SP_IDCODE_UNITTYPES,null,UnitTypeInfo.class);
        } catch (JsonProcessingException e) {
            System.out.println(e.getMessage());
        }
        return oj;
    }
}
