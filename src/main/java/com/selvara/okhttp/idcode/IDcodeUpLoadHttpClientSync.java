/*
 * Wraps the code-segment endpoints of the remote service as blocking calls. Each public method
 * copies the fields of its parameter model into a map keyed by the API's snake_case names. It then
 * passes that map, an endpoint path and a result class to a signing helper of
 * IDcodeBaseHttpClient, which adds access_token, time and hash and builds the sorted query string,
 * so the maps here hold only business fields. codeRecord, codeInfo and both uploadCode methods
 * POST with the fields in the query and no body; codeList and codePrefix use GET, codeFile adds a
 * multipart file, and fixedLength sends its fields as a body object.
 */
package com.selvara.okhttp.idcode;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.idcode.base.IDcodeBaseHttpClient;
import com.selvara.okhttp.idcode.model.BaseEntity;
import com.selvara.okhttp.idcode.model.CodeFileParamModel;
import com.selvara.okhttp.idcode.model.CodeInfoParamModel;
import com.selvara.okhttp.idcode.model.CodeListParamModel;
import com.selvara.okhttp.idcode.model.CodePrefixParamModel;
import com.selvara.okhttp.idcode.model.CodeRecordInfo;
import com.selvara.okhttp.idcode.model.CodeRecordParamModel;
import com.selvara.okhttp.idcode.model.FixedLengthParamModel;
import com.selvara.okhttp.idcode.model.UploadCodeParamModel;
import com.selvara.okhttp.idcode.model.UploadCodeResult;

import java.io.File;
import java.util.HashMap;

public class IDcodeUpLoadHttpClientSync extends IDcodeBaseHttpClient {


    // 查询某企业已有的码段
    private static final String RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODERECORD ="/sp/idcode/upload/coderecord";

    // 获取码段信息
    private static final String RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODEINFO ="/sp/idcode/upload/codeinfo";

    // 通知码库生码
    private static final String RESTFULAPI_PATH_SP_IDCODE_UPLOADCODE = "/sp/idcode/uploadcode";

    /****************************************生码start*******************************/
    // 上传码表生码
    private static final String RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODEFILE ="/sp/idcode/upload/codefile";

    // 指定码直接生码
    private static final String RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODELIST ="/sp/idcode/upload/codelist";


    // 固定长度生码
    private static final String RESTFULAPI_PATH_SP_IDCODE_UPLOAD_FIXEDLENGTH = "/sp/idcode/upload/fixedlength";

    // 前缀生码
    private static final String RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODEPREFIX = "/sp/idcode/upload/codeprefix";


    // 查询某企业已有的码段
    // 参数使用model类
    public Object codeRecord(CodeRecordParamModel model) throws Exception {
        try {
            // Null model fields are not skipped: encodeQueryValue writes them as the text "null"
            // in the URL and getHashBy hashes the same text, so the signature still matches what
            // is sent.
            HashMap<String, String> get = new HashMap<>();
            get.put("company_idcode", model.getCompanyIdcode());
            get.put("idcode_of_category", model.getIdcodeOfCategory());
            get.put("model_number_code", model.getModelNumberCode());
            // The three-argument postSync posts with a null body and CodeRecordInfo as the result
            // class; the reply is returned as Object, so callers must cast it.
            return super.postSync(RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODERECORD, get, CodeRecordInfo.class);
        } catch (JsonProcessingException e) {
            // The message is printed and the same exception rethrown, so callers still see the
            // Jackson failure; other exceptions pass through untouched.
            System.out.println(e.getMessage());
            throw e;
        }
    }


    // 查询码段生码信息
    // 参数使用model类
    public Object codeInfo(CodeInfoParamModel model) throws Exception {
        try {
            HashMap<String, String> get = new HashMap<>();
            get.put("company_idcode", model.getCompanyIdcode());
            get.put("uploadcode_id", model.getUploadcodeId());
            // The same result class as codeRecord is used, so the reply is read with the
            // CodeRecordInfo shape.
            return super.postSync(RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODEINFO, get, CodeRecordInfo.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            throw e;
        }
    }

    // 通知码库生码
    // 参数使用model类
    public Object uploadCode(UploadCodeParamModel model) throws Exception {

        HashMap<String, String> get = new HashMap<>();
        get.put("company_idcode", model.getCompanyIdcode());
        get.put("uploadcode_id", model.getUploadcodeId());
        // The password key is always put, so a null password reaches the server as the text
        // "null"; uploadCodeSync leaves the key out instead.
        get.put("password", model.getPassword());
        get.put("code_type", model.getCodeType());
        return super.postSync(RESTFULAPI_PATH_SP_IDCODE_UPLOADCODE, get, UploadCodeResult.class);
    }

    // 通知码库生码，密码为空时不传
    // 参数使用model类
    public Object uploadCodeSync(UploadCodeParamModel model) throws Exception {

        HashMap<String, String> get = new HashMap<>();
        get.put("company_idcode", model.getCompanyIdcode());
        get.put("uploadcode_id", model.getUploadcodeId());
        // Both null and "" skip the key, and because the hash is built from this same map, the
        // signature covers exactly the keys that are sent.
        if (model.getPassword()!= null && model.getPassword().length()>0)
        {
            get.put("password", model.getPassword());
        }

        get.put("code_type", model.getCodeType());
        // This posts to the same endpoint and is as blocking as uploadCode; the password check is
        // the only difference.
        return super.postSync(RESTFULAPI_PATH_SP_IDCODE_UPLOADCODE, get, UploadCodeResult.class);
    }

    // 上传码表生码，未指定码表文件时返回null
    public BaseEntity codeFile(CodeFileParamModel model) throws Exception {

        HashMap<String, String> get = new HashMap<>();
        get.put("company_idcode", model.getCompanyIdcode());
        get.put("category_reg_id", model.getCategoryRegId());
        get.put("generate_type", model.getGenerateType());

        HashMap<String, File> fileget = new HashMap<>();
        // A null or "" path returns before any request is made; otherwise the File is built from
        // the path without checking that it exists.
        if (model.getCodeFile() != null && !model.getCodeFile().equals("")) {
            fileget.put("code_file",new File(model.getCodeFile()));
        }
        else
            return null;

        // The cast holds only if the base class returns an instance of the result class it is
        // given, here BaseEntity.
        return  (BaseEntity) super.postSyncWithFile(RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODEFILE, get,fileget, BaseEntity.class);



    }


    // 指定码直接生码
    public Object codeList(CodeListParamModel model) throws Exception {

        HashMap<String, String> get = new HashMap<>();
        get.put("company_idcode", model.getCompanyIdcode());
        get.put("category_reg_id", model.getCategoryRegId());
        get.put("code_list_str", model.getCodeListstr());

        // This endpoint is called with GET, so the whole code_list_str travels in the URL,
        // percent-encoded by encodeQueryValue.
        return super.getSync(RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODELIST, get, BaseEntity.class);
    }

    // 按前缀和起止号生码

    public Object codePrefix(CodePrefixParamModel model) throws Exception {

        HashMap<String, String> get = new HashMap<>();
        get.put("company_idcode", model.getCompanyIdcode());
        get.put("category_reg_id", model.getCategoryRegId());
        get.put("prefix_str", model.getPrefixStr());
        // The numbers are turned into text because the query map holds strings; a start of 1 and
        // an end of 100 go out as start_num=1 and end_num=100.
        get.put("start_num", String.valueOf(model.getStartNum()));
        get.put("end_num",String.valueOf(model.getEndNum()));
        get.put("generate_type", model.getGenerateType());

        return super.getSync(RESTFULAPI_PATH_SP_IDCODE_UPLOAD_CODEPREFIX, get, BaseEntity.class);
    }



    // 固定长度生码，参数作为请求体发送
    public Object fixedLength(FixedLengthParamModel model)throws Exception {
        try {
            // Values are kept as Object so the numbers and length keep their own types when handed
            // over as the body.
            HashMap<String, Object> get = new HashMap<>();
            get.put("company_idcode",model.getCompanyIdcode());
            get.put("category_reg_id", model.getCategoryRegId());
            get.put("prefix_str", model.getPrefixStr());
            get.put("start_num", model.getStartNum());
            get.put("end_num", model.getEndNum());
            get.put("length", model.getLength());
            get.put("generate_type",model.getGenerateType());

            // With a null query map the signature covers only access_token and time; the model
            // fields travel in the body and are not part of the hash.
            return postSync(RESTFULAPI_PATH_SP_IDCODE_UPLOAD_FIXEDLENGTH, null, get, BaseEntity.class);
        } catch (JsonProcessingException e) {
            System.out.println(e.getMessage());
            throw e;
        }
    }






}
