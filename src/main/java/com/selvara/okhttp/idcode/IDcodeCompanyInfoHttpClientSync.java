/*
 * Registers and maintains company records on the sp/idcode service. It covers registration, SMS
 * verification codes, verification with an optional image, profile changes, lookups, status and
 * redirect URL updates. Most methods copy their arguments into a string map of snake_case keys.
 * They send it either with postSync, returning that result as Object, or with post, returning 0 or
 * -1. Image arguments arrive as Base64, are written to a fixed file under user.dir/upload and are
 * sent through postSyncWithFile. Most methods swallow exceptions and return null or -1 instead.
 */
package com.selvara.okhttp.idcode;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.idcode.base.IDcodeBaseHttpClient;
import com.selvara.okhttp.idcode.model.BaseEntity;
import com.selvara.okhttp.idcode.model.GotoUrl;
import com.selvara.okhttp.idcode.model.OrganUnit;
import com.selvara.okhttp.idcode.model.OrganUnitParam;
import com.selvara.okhttp.idcode.model.OrganUnitPutParam;
import com.selvara.okhttp.idcode.model.OrganUnitStatusInfo;
import com.selvara.okhttp.idcode.model.OrganunitInfo;
import com.selvara.okhttp.idcode.model.RegistResult;
import com.selvara.okhttp.idcode.model.SmsVerifyCode;
import com.selvara.okhttp.idcode.model.UpdateGotoUrlResult;
import com.selvara.okhttp.utils.ImageUtils;

import java.io.File;
import java.util.HashMap;

public class IDcodeCompanyInfoHttpClientSync extends IDcodeBaseHttpClient {

    private static final String RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_REG = "/sp/idcode/companyinfo/reg";
    private static final String RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_VERIFYCODE = "/sp/idcode/verifycode";
    private static final String RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_VERIFYCODE_SEND = "/sp/idcode/verifycode/send";
    private static final String RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_VERIFY = "/sp/idcode/companyinfo/verify";
    private static final String RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_MODIFY = "/sp/idcode/companyinfo/modify";
    private static final String RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_BASE = "/sp/idcode/companyinfo/base";
    private static final String RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_SEARCH = "/sp/idcode/companyinfo/search";
    private static final String RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_STATUS = "/sp/idcode/companyinfo/status";
    private static final String RESTFULAPI_PATH_SP_IDCODE_COMPANYIDCODE_GOTOURL = "/sp/idcode/companyidcode/gotourl";


    public IDcodeCompanyInfoHttpClientSync(HttpClientCallback callback) {
        super(callback);
    }
    public IDcodeCompanyInfoHttpClientSync() {
    }

    /**
     * Any exception, including a NullPointerException from a null area, city, code or province id,
     * leaves res null, so null is the only failure signal.
     */
    public Object reg(OrganUnitParam comReq ) {
        Object res = null;
        try {
            HashMap<String, String> data = new HashMap<>();
            // Each getter value is put as it is, and HashMap accepts null values, so a missing
            // string field goes out as a null entry.
            data.put("login_name",comReq.getLoginName());
            data.put("login_password",comReq.getLoginPassword());
            data.put("email",comReq.getEmail());
            data.put("organunit_name",comReq.getOrganunitName());
            data.put("organunit_name_en",comReq.getOrganunitNameEn());
            data.put("area_id",comReq.getAreaId().toString());
            data.put("city_id",comReq.getCityId().toString());
            data.put("code",comReq.getCode().toString());
            data.put("linkman",comReq.getLinkman());
            data.put("linkman_en",comReq.getLinkmanEn());
            data.put("linkphone",comReq.getLinkphone());
            data.put("sms_verify_code",comReq.getSmsVerifyCode());
            data.put("province_id",comReq.getProvinceId().toString());
            // Uses the four-argument postSync with null as the third argument, unlike the other
            // calls in this class.
            res = postSync(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_REG,data,null,RegistResult.class);
        } catch (Exception e) {
        }
        return res;
    }

    public  Object verifycode( String phoneCode) {
        HashMap<String, String> data = new HashMap<>();
        data.put("phone_code",phoneCode);
        Object smsVerifyCode = null;
        try {
             // Returns null on any exception; otherwise returns the postSync result unchanged.
             smsVerifyCode = postSync(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_VERIFYCODE,data,SmsVerifyCode.class);
        } catch (Exception e) {
            return null;
        }

        return smsVerifyCode;
    }

    /**
     * Returns 0 when post returns and -1 on any exception. The reply itself is not returned by
     * this method.
     */
    public int verifycodeSend(String phoneCode) {
        HashMap<String, String> data = new HashMap<>();
        data.put("phone_code",phoneCode);
        try {
            post(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_VERIFYCODE_SEND,data,BaseEntity.class);
            return 0;
        }catch(Exception e) {

        }
        return -1;
    }

    /**
     * Only JsonProcessingException is caught, which leaves the result null; other exceptions
     * propagate through throws Exception.
     */
    public Object verify( String companyIdcode,  String organizationCode,  String codePayType,  String imageBase64) throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("company_idcode",companyIdcode);
        data.put("organization_code",organizationCode);
        data.put("code_pay_type",codePayType);
        Object oj = null;
        try {
            HashMap<String,File> files = new HashMap<>();
            File file=null;
            // An image is written only when imageBase64 is non-null and non-empty.
            if (imageBase64 != null && !imageBase64.equalsIgnoreCase("")) {
                String filePath = System.getProperty("user.dir") + "/upload/";
                // Deletes any earlier file1.jpg first, so the exists() check below reflects this
                // call's write and not a file left by a previous call.
                new File(filePath + "file1.jpg").delete();
                // The last argument is 1024*1024*5 = 5,242,880.
                ImageUtils.base64ToFile(filePath, imageBase64, "file1.jpg", 1024*1024*5);
                file = new File(filePath + "file1.jpg");
                files.put("file1",file);
            }
            // If no image was given or the file was not written, the same data goes through plain
            // postSync with no file.
            if (file != null && file.exists()) {
                oj = postSyncWithFile(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_VERIFY, data,files, BaseEntity.class);;
            }else {
                oj = postSync(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_VERIFY, data,BaseEntity.class);;
            }

        } catch (JsonProcessingException e) {
        }

        return oj;
    }

    /**
     * Returns null on any exception, including a NullPointerException when tradeId, unitSizeType
     * or unittypeId is null.
     */
    public Object modify(OrganUnitPutParam organUnitPutParam ) {
        Object oj = null;
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("company_idcode",organUnitPutParam.getCompanyIdcode());
            data.put("trade_id",organUnitPutParam.getTradeId().toString());
            data.put("organunit_address",organUnitPutParam.getOrganunitAddress());
            data.put("organunit_name",organUnitPutParam.getOrganunitName());
            data.put("organunit_name_en",organUnitPutParam.getOrganunitNameEn());
            data.put("organunit_address_en",organUnitPutParam.getOrganunitAddressEn());
            data.put("email",organUnitPutParam.getEmail());
            data.put("linkman",organUnitPutParam.getLinkman());
            data.put("linkman_en",organUnitPutParam.getLinkmanEn());
            data.put("linkphone",organUnitPutParam.getLinkphone());
            data.put("fax",organUnitPutParam.getFax());
            data.put("unit_workaddress",organUnitPutParam.getUnitWorkaddress());
            data.put("unit_workaddress_en",organUnitPutParam.getUnitWorkaddressEn());
            data.put("unit_size_type",organUnitPutParam.getUnitSizeType().toString());

            // registered_capital is the only field left out when null; the other numeric fields
            // are converted with toString unconditionally.
            if (organUnitPutParam.getRegisteredCapital() != null) {
                data.put("registered_capital",organUnitPutParam.getRegisteredCapital().toString());
            }
            data.put("unittype_id",organUnitPutParam.getUnittypeId().toString());
            data.put("gotourl",organUnitPutParam.getGotourl());
            // The class-wide lock means only one modify call at a time, across all instances,
            // deletes, writes and uploads the shared Unit_logo.jpg.
            synchronized (IDcodeCompanyInfoHttpClientSync.class) {
                HashMap<String,File> files = new HashMap<>();
                File file=null;
                // Only a null check here, unlike the non-empty check in verify; the exists() test
                // below then chooses between the two calls.
                if (organUnitPutParam.getUnit_logo() != null) {
                    String filePath = System.getProperty("user.dir") + "/upload/";
                    new File(filePath + "Unit_logo.jpg").delete();
                    ImageUtils.base64ToFile(filePath, organUnitPutParam.getUnit_logo(), "Unit_logo.jpg", 1024*1024*5);
                    file = new File(filePath + "Unit_logo.jpg");
                    files.put("unit_logo",file);
                }
                if (file != null && file.exists()) {
                    oj = postSyncWithFile(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_MODIFY, data,files, BaseEntity.class);;
                }else {
                    oj = postSync(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_MODIFY, data,BaseEntity.class);;
                }
            }
        }catch (Exception e) {
            return null;
        }
        return oj;
    }

    public Object  base( String company_idcode) {
        HashMap<String, String> data = new HashMap<>();
        data.put("company_idcode",company_idcode);

        OrganUnit res = null;
        try {
            // A reply that is not an OrganUnit throws ClassCastException, which the catch below
            // turns into null.
            res = (OrganUnit) postSync(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_BASE,data,OrganUnit.class);
        } catch (Exception e) {
            return null;
        }

        return res;
    }

    public int search(String companyName, Integer searchType) {
        HashMap<String, String> data = new HashMap<>();
        data.put("company_name",companyName);
        // This toString runs before the try, so a null searchType throws NullPointerException to
        // the caller instead of returning -1.
        data.put("search_type",searchType.toString());
        try {
            post(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_SEARCH,data,OrganunitInfo.class);
            return 0;
        } catch (Exception e) {
        }
        return -1;
    }

    public  int status(String company_idcode) {
        HashMap<String, String> data = new HashMap<>();
        data.put("company_idcode",company_idcode);
        try {
            // Returns 0 when post returns and -1 on any exception.
            post(RESTFULAPI_PATH_SP_IDCODE_COMPANYINFO_STATUS,data,OrganUnitStatusInfo.class);
            return 0;
        } catch (Exception e) {
        }
        return -1;
    }

    public  int gotourl(GotoUrl gotoUrl) {
        try {
            // The GotoUrl object goes as the third argument with a null parameter map, instead of
            // key-value data.
            post(RESTFULAPI_PATH_SP_IDCODE_COMPANYIDCODE_GOTOURL,null,gotoUrl,UpdateGotoUrlResult.class);
            return 0;
        }catch (Exception e) {
        }
        return -1;
    }
}
