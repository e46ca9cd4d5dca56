/*
 * Creates on first use, then reuses, one QQ share API and one WeChat share API, both built with
 * the application context. The WeChat API registers its app id only when it is created.
 */
package magic;

import com.qihoo.magic.DockerApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public final class ShareApiHolder {
    private static Tencent qqApi;
    private static IWXAPI wxApi;

    public static Tencent getQqApi() {
        if (qqApi == null) {
            qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", DockerApplication.getAppContext());
        }
        return qqApi;
    }

    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(DockerApplication.getAppContext(), "YOUR_WX_APP_ID", true);
            // Runs only on the creation path, so registration happens once per process.
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
        return wxApi;
    }
}
