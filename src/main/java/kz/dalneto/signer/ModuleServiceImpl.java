/*
 * Answers JSON requests that arrive through the ModuleService interface. process reads the
 * "method" field and sends "sign" to CMS signing of base64 file contents and "getKaztokenKeys" to
 * listing the keys on a token. Both handlers first ask the user for a key password in a modal
 * dialog, then pass the Kalkan provider to the signing or token code. Every reply from the try
 * block, errors included, is a JSON string with a numeric "code" and either a "body" or a
 * "message".
 */
package kz.dalneto.signer;

import java.util.ArrayList;

import kz.gov.pki.kalkan.jce.provider.KalkanProvider;
import kz.gov.pki.osgi.layer.api.ModuleService;
import kz.dalneto.signer.applet.PasswordDialogService;
import kz.dalneto.signer.common.BundleLog;
import kz.dalneto.signer.common.BundleProvider;
import kz.dalneto.signer.model.KeyInfo;
import kz.dalneto.signer.sign.KaztokenProcessor;
import kz.dalneto.signer.sign.SignProcessor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ModuleServiceImpl implements ModuleService {

    private static final String METHOD_SIGN = "sign";
    private static final String METHOD_GET_KAZTOKEN_KEYS = "getKaztokenKeys";

    @Override
    public String process(String jsonString, String jsonAddInfo) {
        JSONStringer stringer = new JSONStringer();
        // Invalid JSON throws here, before the try block, so the error goes to the caller instead
        // of becoming a 500 reply.
        JSONObject jsonObj = new JSONObject(jsonString);
        String jsonMethod = jsonObj.optString("method");
        String ret;
        try {
            // A missing "method" falls through to the default branch.
            switch (jsonMethod) {
                case METHOD_SIGN: {
                    ret = processCreateCmsSignature(jsonObj);
                }
                break;
                case METHOD_GET_KAZTOKEN_KEYS: {
                    ret = processGetKaztokenKeys(jsonObj);
                }
                break;
                default:
                    ret = stringer.object().key("code").value(500).key("message").value("Wrong method. Try 'createCMSSignature'").endObject().toString(); 
            }
        }
        catch (SignException ex) {
            ex.printStackTrace();
            ret = stringer.object().key("code").value(500).key("message").value(ex.getMessage()).endObject().toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            String message = ex.getMessage();
            if (message == null) {
                message = ex.toString();
            }
            ret = stringer.object().key("code").value(500).key("message").value(message).endObject().toString();
        }
        BundleLog.LOG.info("method res:" + ret);
        return ret;
    }

    private String processCreateCmsSignature(JSONObject jsonObj) {
        JSONObject jsonArgs = jsonObj.getJSONObject("args");
        String alias = null;
        String storagePath = null;
        // A token key is chosen by alias and a file key by storagePath; whichever is not used
        // stays null when passed to signCMS.
        boolean isKaztoken = jsonArgs.optBoolean("isKaztoken", false);
        // The password dialog opens before any other argument is read, and cancelling it throws
        // SignException, which process turns into a 500 reply.
        String password = PasswordDialogService.getKeyPassword();
        if (isKaztoken) {
            alias = jsonArgs.optString("alias");
        } else {
            storagePath = jsonArgs.optString("storagePath");
        }
        String issuerCert = jsonArgs.optString("issuerCert", null);
        String signFileNames = jsonArgs.optString("fileNames", null);

        ArrayList<String> filesB64 = new ArrayList<String>();
        // A missing or empty files array leaves filesB64 empty, and signCMS is still called with
        // it.
        JSONArray jsonArray = jsonArgs.optJSONArray("files");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                filesB64.add(jsonArray.getString(i));
            }
        }
        ArrayList<byte[]> res = SignProcessor.signCMS((KalkanProvider) BundleProvider.KALKANCRYPT.getProvider(), storagePath, password, signFileNames, issuerCert, alias, filesB64);
        ArrayList<String> signatures = new ArrayList<>();
        // Each signature byte array becomes one base64 string in the body array, in the order
        // signCMS returned them.
        for (byte[] d : res) {
            signatures.add(Utils.bytesToBase64(d));
        }
        return new JSONStringer().object().key("code").value(200).key("body").value(signatures).endObject().toString();
    }

    private String processGetKaztokenKeys(JSONObject jsonObj) throws Exception {
        String password = PasswordDialogService.getKeyPassword();
        ArrayList<KeyInfo> keys = KaztokenProcessor.getKeysInfo((KalkanProvider) BundleProvider.KALKANCRYPT.getProvider(), password);
        return new JSONStringer().object().key("code").value(200).key("body").value(keys).endObject().toString();
    }

}
