/*
 * Runs an update check from start to finish. checkUpdate builds an XML request from device fields
 * and parameters. sendRequest encrypts it with a key derived from the current time, sends it
 * through a MemoryDownloader and records a PendingRequest in a static map keyed by the
 * downloader's timestamp. When onData receives the response, it finds that entry by the callback's
 * timestamp and removes it. It then decodes the body with the saved key, flattens the XML into a
 * key map and turns the map into an UpdateInfo for the listener. onFailure only drops the entry.
 */
package com.iflytek.update.request;

import com.iflytek.download.MemoryDownloader;
import com.iflytek.util.log.DebugLog;
import com.iflytek.crypto.ByteXor;
import com.iflytek.crypto.DesCipher;
import com.iflytek.net.NetworkProxy;
import com.iflytek.net.callback.DataCallback;
import com.iflytek.net.listener.DataListener;
import com.iflytek.pcconnector.connect.callback.ResultCallback;
import com.iflytek.update.info.DeviceInfo;
import com.iflytek.update.info.UpdateInfo;
import com.iflytek.update.info.UpdateType;
import com.iflytek.util.GzipUtils;
import com.iflytek.xml.XmlDocument;
import com.iflytek.xml.XmlElement;
import com.iflytek.xml.XmlReader;
import com.iflytek.xml.XmlWriter;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 升级检测类
 * 
 */
public class UpdateChecker implements DataListener
{
    private static final String TAG = UpdateChecker.class.getSimpleName();
    private DeviceInfo deviceInfo;
    private String baseUrl; // 升级检测地址
    private ResultCallback listener; // 升级检测回调接口
    // 等待回调的请求列表
    private static TreeMap<Long, PendingRequest> pendingRequests = new TreeMap<Long, PendingRequest>();
    
    /**
     * The listener is called only when a response parses into an UpdateInfo; failures and
     * responses that cannot be parsed produce no callback.
     */
    public UpdateChecker(String baseUrl, DeviceInfo deviceInfo, ResultCallback listener)
    {
        this.baseUrl = baseUrl;
        this.deviceInfo = deviceInfo;
        this.listener = listener;
    }
    
    /**
     * 检测版本更新信息 ,并返回请求ID
     * 
     * @see MemoryDownloader
     */
    public final long checkUpdate()
    {
        // The request carries a single parameter, isauto, with the value "1".
        ParamList paramList = new ParamList();
        paramList.addItem("isauto");
        
        // Passing an empty access point and sid makes buildRequest fall back to the device's
        // connection type and session id.
        String requestXml = buildRequest("version", paramList, "", "");
        
        NetworkProxy connection = new NetworkProxy();
        CredentialsProvider credentials = new CredentialsProvider(this, connection);
        
        // The downloader gets its proxy settings through a CredentialsProvider over a new
        // NetworkProxy, and its timestamp becomes the request id returned to the caller.
        MemoryDownloader memoryDownloader = new MemoryDownloader(credentials);
        return sendRequest(memoryDownloader, baseUrl, requestXml);
    }
    
    @Override
    public final void onData(byte[] data, final DataCallback request)
    {
        // Stays null unless decoding and parsing both succeed, and a null result means the
        // listener is not called.
        UpdateInfo result = null;
        // 获取回调请求ID
        long timestamp = request.getTimestamp();
        // The entry is removed even when the data is empty, so a response is matched to its
        // request at most once. Without a saved entry there is no key, and the response is
        // dropped.
        PendingRequest pending = pendingRequests.get(timestamp);
        // 请求返回后删除列表保存的元数据。
        pendingRequests.remove(timestamp);
        if (pending != null && data != null && data.length != 0)
        {
            // The saved request type and the callback's type choose the decoding path. Each path
            // understands only its own format, so the choice must match how the body was encoded.
            boolean specialRequest = RequestFilter.isSpecialRequest(pending.requestType, request.getType());
            if (specialRequest)
            {
                // Special responses are XORed with the saved timestamp bytes plus the response
                // length and then gunzipped; null means one of those steps failed.
                String xml = decodeBody(data, pending.keyBytes);
                
                if (xml == null)
                {
                    result = null;
                }
                else
                {
                    DebugLog.d(TAG, "result:" + xml);
                    result = parseUpdateInfo(xml);
                }
                
            }
            else
            {
                // Other responses are DES-decrypted with the same 8-byte key that encrypted the
                // request.
                String xml = decryptBytes(data, pending.keyBytes);
                if (xml != null)
                {
                    DebugLog.d(TAG, "result:" + xml);
                    result = parseUpdateInfo(xml);
                }
                
            }
            
            if (result != null)
            {
                listener.onResult(result);
            }
            
        }
        
    }
    
    @Override
    public final void onFailure(DataCallback request)
    {
        // Dropping the entry keeps the shared map from growing with requests that will never
        // receive data.
        pendingRequests.remove(Long.valueOf(request.getTimestamp()));
    }
    
    // 创建请求信息，返回xml格式的请求XML
    private String buildRequest(String cmd, ParamList params, String accessPoint, String sid)
    {
        // Stays null if any XML step throws, and in that case null is returned without logging.
        String requestXml = null;
        
        try
        {
            XmlDocument request = new XmlDocument();
            XmlElement root = request.createRoot("request");
            
            // Layout: a request root holding cmd, then base with the device fields, then param
            // with one element per ParamEntry.
            root.addChild("cmd").setText(cmd.toString());
            
            XmlElement baseNode = root.addChild("base");
            XmlElement paramNode = root.addChild("param");
            
            baseNode.addChild("aid").setText(deviceInfo.getAppId());
            baseNode.addChild("imsi").setText(deviceInfo.getImsi());
            // getDeviceId may return a "mac:"-prefixed address instead of an IMEI.
            baseNode.addChild("imei").setText(deviceInfo.getDeviceId());
            baseNode.addChild("caller").setText(deviceInfo.getCaller());
            baseNode.addChild("osid").setText(deviceInfo.getOsType());
            baseNode.addChild("ua").setText(deviceInfo.getUserAgent());
            baseNode.addChild("version").setText(deviceInfo.getVersionName());
            baseNode.addChild("df").setText(deviceInfo.getDeviceFingerprint());
            baseNode.addChild("uid").setText(deviceInfo.getUid());
            
            // An explicit sid overrides the device session id; a null or empty sid falls back to
            // it.
            if (sid == null || sid.length() == 0)
            {
                baseNode.addChild("sid").setText(deviceInfo.getSessionId());
            }
            else
            {
                baseNode.addChild("sid").setText(sid);
            }
            
            baseNode.addChild("userid").setText(deviceInfo.getUserId());
            
            // Likewise, an explicit access point wins; otherwise the text of the device's
            // connection type is sent.
            if (accessPoint == null || accessPoint.length() == 0)
            {
                baseNode.addChild("ap").setText(deviceInfo.getConnectionType().toString());
            }
            else
            {
                baseNode.addChild("ap").setText(accessPoint);
            }
                        
            ArrayList items = params.getItems();
            
            for (int i = 0; i < items.size(); i++)
            {
                // Each key becomes an element name and its value the element text, in insertion
                // order.
                paramNode.addChild(((ParamEntry) items.get(i)).key).setText(((ParamEntry) items.get(i)).value);
            }
            
            requestXml = XmlWriter.toXml(request);
        }
        catch (Exception ex)
        {
            return requestXml;
        }
        
        if (DebugLog.isDebugEnabled())
        {
            DebugLog.log(TAG, "sRequst = " + requestXml);
        }
        return requestXml;
    }
    
    // 加密请求字符转
    private static byte[] encryptString(String requestXml, byte[] keyBytes)
    {
        byte[] inputText;
        
        try
        {
            // Java always supports UTF-8, so the fallback to the platform charset is only a
            // formality; the same pattern repeats in the methods below.
            inputText = requestXml.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            inputText = requestXml.getBytes();
        }
        
        // The key from sendRequest is eight bytes, the length of a DES key.
        return DesCipher.encrypt(inputText, keyBytes);
    }
    
    /**
     * 对请求字符串进行压缩及加密
     * 
     * @param originRequest 原始请求字符串
     * @param dateTime 时间
     * @param pending 请求类.<br>
     *            请求类中包含密钥信息。
     * @return 压缩并加密后的请求字节。
     */
    private static byte[] encodeBody(String originRequest, String dateTime, PendingRequest pending)
    {
        byte[] objectBytes;
        
        try
        {
            // Compression happens before XOR, so the decoder must XOR first and gunzip second.
            objectBytes = GzipUtils.compress(originRequest.getBytes("utf-8"));
        }
        catch (UnsupportedEncodingException ex)
        {
            objectBytes = GzipUtils.compress(originRequest.getBytes());
        }
        
        // The XOR key is the timestamp text followed by the compressed length in decimal. With
        // timestamp T and 250 compressed bytes, the key is T followed by "250". decodeBody builds
        // its key the same way, from the saved timestamp and the length of the data it receives.
        String keyString = dateTime + objectBytes.length;
        
        try
        {
            // Only the timestamp is saved as the pending key; the length part is added again when
            // the response is decoded.
            pending.keyBytes = dateTime.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            pending.keyBytes = dateTime.getBytes();
        }
        
        byte[] encodedObjectBytes;
        
        try
        {
            encodedObjectBytes = ByteXor.xor(objectBytes, keyString.getBytes("utf-8"));
        }
        catch (UnsupportedEncodingException ex)
        {
            encodedObjectBytes = ByteXor.xor(objectBytes, keyString.getBytes());
        }
        
        return encodedObjectBytes;
    }
    
    // 从mapRoot结构树中拷贝所有叶子节点到map
    private static void flattenMap(String prefix, HashMap mapLeaf, LinkedHashMap mapRoot)
    {
        // Each map entry is an element name paired with the list of sibling elements that share
        // that name.
        Iterator iterator = mapRoot.entrySet().iterator();
        
        while (iterator.hasNext())
        {
            Map.Entry temp = (Map.Entry) iterator.next();
            List array = (List) temp.getValue();
            
            for (int i = 0, end = array.size(); i < end; i++)
            {
                LinkedHashMap children = ((XmlElement) array.get(i)).getChildren();
                // Leaf elements are stored in the map; elements with children recurse with a
                // longer prefix.
                if (children == null || children.size() == 0)
                {
                    // A lone leaf is stored under its bare name, for example "needupdate";
                    // repeated leaves get an index, as in "item0" and "item1".
                    if (1 == array.size())
                    {
                        mapLeaf.put(prefix + ((String) temp.getKey()), ((XmlElement) array.get(i)).getText());
                    }
                    else
                    {
                        mapLeaf.put(prefix + ((String) temp.getKey()) + i, ((XmlElement) array.get(i)).getText());
                    }
                }
                else
                {
                    // A branch always adds its index to the prefix, even when it is the only one:
                    // a url leaf inside a single info element is stored as "info0url". Top-level
                    // names such as needupdate are therefore looked up without a prefix.
                    flattenMap(prefix + ((String) temp.getKey()) + i, mapLeaf, children);
                }
            }
        }
    }
    
    // 解析服务端返回的二进制文件
    private static String decryptBytes(byte[] response, byte[] key)
    {
        // Returns null when DesCipher returns null; otherwise the bytes are read as UTF-8.
        byte[] crypted = DesCipher.decrypt(response, key);
        
        if (crypted != null)
        {
            try
            {
                return new String(crypted, "utf-8");
            }
            catch (UnsupportedEncodingException ex)
            {
                return new String(crypted);
            }
        }
        return null;
    }
    
    // 使用服务端返回的密钥解压服务端返回的数据，并返回解析结果
    private static String decodeBody(byte[] response, byte[] keyBytes)
    {
        String keyStr;
        
        try
        {
            keyStr = new String(keyBytes, "utf-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            keyStr = new String(keyBytes);
        }
        
        // Uses the same key rule as encodeBody: the saved timestamp text plus a byte count, here
        // the length of the received data.
        String keyString = keyStr + response.length;
        byte[] decodeObjectBytes;
        
        try
        {
            decodeObjectBytes = ByteXor.xor(response, keyString.getBytes("utf-8"));
        }
        catch (UnsupportedEncodingException ex)
        {
            decodeObjectBytes = ByteXor.xor(response, keyString.getBytes());
        }
        
        String retXml = null;
        
        // Empty XOR output, or a decompression that fails or comes back empty, leaves the result
        // null, which onData treats as no result.
        if (decodeObjectBytes != null && decodeObjectBytes.length != 0)
        {
            byte[] uncompress = GzipUtils.decompress(decodeObjectBytes);
            
            if (uncompress != null && uncompress.length != 0)
            {
                try
                {
                    retXml = new String(uncompress, "utf-8");
                }
                catch (UnsupportedEncodingException ex)
                {
                    retXml = new String(uncompress);
                }
            }
        }
        
        return retXml;
    }
        
    // 解析XML文件，并以MAP的形式返回
    private static HashMap parseXmlToMap(String xmlString)
    {
        HashMap resultMap = null;
        
        // Null or empty input returns null, not an empty map.
        if (xmlString != null && xmlString.length() != 0)
        {
            resultMap = new HashMap();
            LinkedHashMap children = null;
            
            try
            {
                // Only the root's children are flattened, so the root element's own name never
                // appears in a key.
                children = XmlReader.fromXml(xmlString).getRoot().getChildren();
                
                flattenMap("", resultMap, children);
            }
            catch (Exception ex)
            {
                // Any parse failure discards partial results, so callers see null and never a
                // half-filled map.
                resultMap = null;
            }
                        
        }
        
        
        
        return resultMap;
    }
    
    // 解析服务端返回的XML文件，并返回解析结果
    private static UpdateInfo parseUpdateInfo(String xmlString)
    {
        // A null map, from empty text or a parse failure, gives a null UpdateInfo. Any XML that
        // parses gives an object, which defaults to NoNeed when needupdate is absent.
        HashMap attrs = parseXmlToMap(xmlString);
        UpdateInfo updateInfo;
        
        if (attrs == null)
        {
            updateInfo = null;
        }
        else
        {
            updateInfo = new UpdateInfo();
            
            // For example, "2" yields Force and "1" Recommend, while "0", any other text or a
            // missing element yields NoNeed.
            String needUpdate = (String) attrs.get("needupdate");
            
            if (needUpdate != null)
            {
                if (needUpdate.equals("1"))
                {
                    updateInfo.setUpdateType(UpdateType.Recommend);
                }
                else if (needUpdate.equals("2"))
                {
                    updateInfo.setUpdateType(UpdateType.Force);
                }
                else
                {
                    updateInfo.setUpdateType(UpdateType.NoNeed);
                }
            }
            else
            {
                updateInfo.setUpdateType(UpdateType.NoNeed);
            }
            
            // Detail fields are read only when an update is offered; elements that are missing
            // leave those fields null.
            if (UpdateType.NoNeed != updateInfo.getUpdateType())
            {
                
                updateInfo.setUpdateInfo((String) attrs.get("updateinfo"));
                updateInfo.setUpdateVersion((String) attrs.get("updateversion"));
                updateInfo.setDownloadUrl((String) attrs.get("downloadurl"));
                updateInfo.setUpdateDetail((String) attrs.get("updatedetail"));
                updateInfo.setAssistantUrl((String) attrs.get("assistanturl"));
                
                int downloadCtrl = 0;
                
                String temp = (String) attrs.get("assistantversion");
                if (null != temp)
                {
                    try
                    {
                        // Number fields that fail to parse are skipped silently and keep their
                        // default of 0.
                        updateInfo.setAssistantVersion(Float.valueOf(temp).floatValue());
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
                
                temp = (String) attrs.get("thirdassistant");
                if (null != temp)
                {
                    try
                    {
                        updateInfo.setThirdAssistant(Integer.valueOf(temp).intValue());
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
                
                updateInfo.resetRetryCount();
                
                temp = (String) attrs.get("downloadctrl");
                if (null != temp)
                {
                    try
                    {
                        downloadCtrl = Integer.valueOf(temp).intValue();
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
                
                updateInfo.setDownloadCtrl(downloadCtrl);
            }
        }
        
        return updateInfo;
    }
    
    // 发送请求，返回请求ID
    private synchronized long sendRequest(final DataCallback downloader, final String baseUrl, String requestXml)
    {
        // The downloader's timestamp serves as both the request id and the pending-map key, and it
        // is returned even when nothing is sent.
        long timestamp = downloader.getTimestamp();
        
        Iterator iterator;
        boolean contains = false;
        
        // If any pending request's callback reports type 4, this call sends nothing and adds no
        // map entry, yet still returns the id.
        if (!pendingRequests.isEmpty())
        {
            iterator = pendingRequests.values().iterator();
            while (iterator.hasNext())
            {
                PendingRequest pending = (PendingRequest) iterator.next();
                if (pending != null && pending.request != null && pending.request.getType() == 4)
                {
                    contains = true;
                    break;
                }
            }
        }

        if (!contains)
        {
            // 设置通信回调结果类
            downloader.setListener(this);
            // 获取系统当前时间，用时间做为请求加密密钥的一部分
            String sysDateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            .format(Long.valueOf(System.currentTimeMillis()));
            // The time is formatted as yyyyMMddHHmmss; it is sent as the t parameter of the URL
            // and also feeds the encryption key.
            StringBuffer sbUrl = new StringBuffer();
            // A null argument falls back to the URL given to the constructor.
            if (baseUrl != null)
            {
                sbUrl.append(baseUrl);
            }
            else
            {
                sbUrl.append(this.baseUrl);
            }
            
            // A true filter result appends "&v=2.0&t=" plus the time, which expects the base URL
            // to already have a query; otherwise "?t=" plus the time is appended.
            if (RequestFilter.isSpecialRequest(null, 4))
            {
                sbUrl.append("&v=");
                sbUrl.append("2.0");
                sbUrl.append("&t=");
                sbUrl.append(sysDateTime);
            }
            else
            {
                sbUrl.append("?t=");
                sbUrl.append(sysDateTime);
            }
            if (DebugLog.isDebugEnabled())
            {
                DebugLog.log(TAG, "simpleUrl = " + baseUrl);
            }
            String finalUrl = sbUrl.toString();

            // The entry is stored before sending so that a fast response can find it. Either
            // encoding path fills in its keyBytes below, before sendData runs.
            PendingRequest req = new PendingRequest(this);
            boolean isSpecialReq = false;
            req.request = downloader;
            // requestType stays null, and onData passes it to RequestFilter to choose the decoding
            // path.
            req.requestType = null;
            // 保存请求到等待列表
            pendingRequests.put(Long.valueOf(downloader.getTimestamp()), req);
            
            byte[] dataBytes = null;
            // 检测请求是否为特殊请求
            isSpecialReq = RequestFilter.isSpecialRequest(null, 4);
            // The DES key is five fixed bytes followed by the last three characters of the time:
            // the minute's last digit and both second digits. A time ending in "4507" contributes
            // '5', '0' and '7'.
            if (!isSpecialReq)
            {
                // 特别算法加密请求内容
                byte[] keyBytes =
                { 'X', 'X', 'X', 'X', 'X', (byte) sysDateTime.charAt(sysDateTime.length() - 3),
                    (byte) sysDateTime.charAt(sysDateTime.length() - 2), (byte) sysDateTime.charAt(sysDateTime.length() - 1) };
                
                // The same array is kept on the pending entry so the response can be decrypted
                // with it.
                dataBytes = encryptString(requestXml, keyBytes);
                
                req.keyBytes = keyBytes;
            }
            else
            {
                // 请求内容压缩加密
                dataBytes = encodeBody(requestXml, sysDateTime, req);
            }
            
            // A null encoding result means nothing is sent.
            if (dataBytes != null)
            {
                // 发送请求
                downloader.sendData(finalUrl, dataBytes);
				DebugLog.log(TAG, "request:" + dataBytes);
            }
        }
        
        return timestamp;
    }
}
