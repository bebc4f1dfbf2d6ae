/*
 * Queries code-use and industry-category data at four sp/idcode paths. codeuse and
 * industryCategoryParentId call postSync and hand back its result as Object. The other two call
 * post and return a status int: 0 when post returned, -1 when the request could not be serialised
 * to JSON. Any other exception propagates to the caller.
 */
package com.selvara.okhttp.idcode;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.idcode.base.IDcodeBaseHttpClient;
import com.selvara.okhttp.idcode.model.CodeUseInfo;
import com.selvara.okhttp.idcode.model.IndustryCategoryInfo;

import java.util.HashMap;

public class IDcodeCategoryHttpClientSync extends IDcodeBaseHttpClient {

    private static final String RESTFULAPI_PATH_SP_IDCODE_CODEUSE = "/sp/idcode/codeuse";
    private static final String RESTFULAPI_PATH_SP_IDCODE_INDUSTYCATEGORY = "/sp/idcode/industrycategory";
    private static final String RESTFULAPI_PATH_SP_IDCODE_INDUSTYCATEGORY_PRODUCT = "/sp/idcode/industrycategory/product";
    private static final String RESTFULAPI_PATH_SP_IDCODE_INDUSTYCATEGORY_PARENT_ID = "/sp/idcode/industrycategory/parent/id";

    public IDcodeCategoryHttpClientSync() {
    }

    // industryCategory and industryCategoryProduct answer through post(), which needs a
    // callback; the postSync queries work with either constructor.
    public IDcodeCategoryHttpClientSync(HttpClientCallback callback) {
        super(callback);
    }

    //用途查询
    public Object codeuse() throws Exception {
        // Sends a null body; whatever postSync returns or throws goes straight to the caller.
        Object res = postSync(RESTFULAPI_PATH_SP_IDCODE_CODEUSE,null,CodeUseInfo.class);

        return res;
    }

    //码的行业分类查询
    public  int industryCategory() throws Exception {
        try {
            // A return of 0 means only that post returned; the category data itself is not
            // returned by this method.
            post(RESTFULAPI_PATH_SP_IDCODE_INDUSTYCATEGORY,null,IndustryCategoryInfo.class);
        } catch (JsonProcessingException e) {
            System.out.println(e.getMessage());
            return -1;
        }
        return 0;
    }
    //根据上级id查询
    public Object industryCategoryParentId( Integer searchId) throws Exception {
        HashMap<String, String> data = new HashMap<>();
        // String.valueOf on the Integer turns 12 into "12", and turns a null searchId into the
        // text "null" instead of failing.
        data.put("industrycategory_id_parent",String.valueOf(searchId));
        Object res = postSync(RESTFULAPI_PATH_SP_IDCODE_INDUSTYCATEGORY_PARENT_ID,data,IndustryCategoryInfo.class);
        return res;
    }
    //查询产品分类
    public int industryCategoryProduct() {
        try {
            // This method has no throws clause, so only JsonProcessingException (mapped to -1) or
            // unchecked exceptions can come out of post here.
            post(RESTFULAPI_PATH_SP_IDCODE_INDUSTYCATEGORY_PRODUCT,null,IndustryCategoryInfo.class);
        } catch (JsonProcessingException e) {
            System.out.println(e.getMessage());
            return -1;
        }
        return 0;
    }
}
