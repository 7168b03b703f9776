/*
 * Turns raw recognition payloads into result objects. parseUrlResult reads GB2312 text made of
 * lines of space-separated key=value tokens. parseAsrResult and parseTextResult both go through
 * parseJson, which decodes UTF-8 JSON into an AsrResult of segments and scored words. When isLast
 * is true, both JSON methods return a non-null result with status resultOver, even if parsing
 * failed. All methods are static and keep no state.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.asr.parser;

import com.iflytek.asr.engine.ResultStatus;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.AsrResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.RecognitionResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.Segment;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.UrlResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.WordScore;
import com.iflytek.util.log.DebugLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class provides utility methods for parsing the data from msc.
 */
public final class MscDataParser {

	/**
	 * Translate the data to recognition result
	 * 
	 * @param data the byte array data
	 * @return recognize result
	 */
	public static RecognitionResult parseUrlResult(byte[] data) {
		if (data == null) {
			return null;
		}

		String result = "";
		try {
			result = new String(data, "gb2312");
		} catch (UnsupportedEncodingException e) {
		}

		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug("MscDataParser", "Url Result:" + result);// 结果字符串
		}
		RecognitionResult recognitionResult = new RecognitionResult();// 识别结果
		// Spaces, newlines and case are ignored, so " NoMatch\n" counts as the no-match marker.
		// That case yields one candidate with an empty URL and confidence 0, not null.
		String tempResult = result.replace(" ", "").replace("\n", "").toLowerCase();// 去除空格和回车符
		if (tempResult.equals("nomatch")) {// 无结果字符串标志
			UrlResult urlResult = new UrlResult();
			urlResult.urls = new String[1];
			urlResult.urls[0] = "";
			urlResult.confidence = 0;
			recognitionResult.candidates.add(urlResult);// 添加结果集
			return recognitionResult;// 返回结果集
		}
		// 以\n切分
		String[] strList = result.split("\n");
		// A string made only of newlines, such as "\n\n", splits to an empty array and returns
		// null here.
		if (strList.length == 0) {
			return null;
		}
		// 开始解析结果字符串
		for (int i = 0; i < strList.length; ++i) {
			String[] values = strList[i].split(" ");
			if (values.length != 0) {
				UrlResult urlResult = new UrlResult();
				for (int j = 0; j < values.length; ++j) {
					// The token "confidence=85" loses its 11-character prefix "confidence=" and
					// gives 85; a non-numeric remainder throws NumberFormatException out of this
					// method. A "url=" token keeps the text after its 4-character prefix.
					if (-1 != values[j].indexOf("confidence")) {
						urlResult.confidence = Integer.parseInt(values[j].substring(11));
					} else if (-1 != values[j].indexOf("url=")) {
						urlResult.urls = new String[1];
						urlResult.urls[0] = values[j].substring(4);
					}
				}
				// A line without a url token is dropped, even if it carries a confidence.
				if (urlResult.urls != null) {// 填充到结果集
					recognitionResult.candidates.add(urlResult);
				}
			}
		}

		// Null means no line produced a URL, so callers must handle null as well as the no-match
		// candidate.
		if (recognitionResult.candidates.isEmpty()) {// 如果没有识别结果
			return null;
		} else {// 返回结果集
			return recognitionResult;
		}
	}

	/**
	 * Translate the data to recognition result
	 * 
	 * @param data the byte array data
	 * @param isLast whether this is the last result
	 * @return recognize result
	 */
	public static AsrResult parseAsrResult(byte[] data, boolean isLast) {
		AsrResult asrResult = parseJson(data);
		// Status is set from isLast only, not from the JSON flag stored in isFinal. A failed parse
		// on a chunk that is not the last returns null.
		if (asrResult != null) {
			// result is over
			if (isLast) {
				asrResult.status = ResultStatus.resultOver;
			}  
			// has result
			else {
				asrResult.status = ResultStatus.hasResult;
			}
		} else {

			// null result,but is last result
			if (isLast) {
				// Builds a terminal result: final, sequence 0, empty text and no segments.
				asrResult = new AsrResult();
				asrResult.isFinal = true;
				asrResult.sequenceNumber = 0;
				asrResult.text = "";
				asrResult.status = ResultStatus.resultOver;
			}
		}
		return asrResult;
	}
	
	
    /**
     * 获取json解析结果
     * 
     * @param data json数据
     * @param isLast 是否为最后的结果
     * @return json解析结果
     */
	public static RecognitionResult parseTextResult(byte[] data, boolean isLast) {
		RecognitionResult recognitionResult = null;
		AsrResult asrResult = parseJson(data);
		if (asrResult != null) {
			recognitionResult = new RecognitionResult();
			UrlResult urlResult = new UrlResult();
			urlResult.urls = new String[1];
			urlResult.urls[0] = asrResult.text;
			if (urlResult.urls[0] != null) {
				// The decoded text becomes a single candidate with confidence 100, with ASCII and
				// full-width periods and commas removed; for example "你好，世界。" becomes "你好世界".
				urlResult.urls[0] = urlResult.urls[0].replace(".", "").replace("。", "").replace(",", "").replace("，", "");
			} else {
				urlResult.urls[0] = "";				
			}
			urlResult.confidence = 100;
			recognitionResult.candidates.add(urlResult);
		}
		
		// On the last chunk, a failed parse still gives one empty candidate with confidence 90. On
		// other chunks the status stays null, and a failed parse returns null.
		if (recognitionResult == null && isLast) {
			recognitionResult = new RecognitionResult();
			UrlResult urlResult = new UrlResult();
			urlResult.urls = new String[1];
			urlResult.urls[0] = "";
			urlResult.confidence = 90;
			recognitionResult.candidates.add(urlResult);
			recognitionResult.status = ResultStatus.resultOver;
		} else if (recognitionResult != null && isLast) {
			recognitionResult.status = ResultStatus.resultOver;
		}
		return recognitionResult;
	}

	/**
	 * 数据解码
	 * 
	 * @param data
	 *            数据源
	 * @return 识别结果
	 */
	private static AsrResult parseJson(byte[] data) {
		JSONTokener tokener;
		JSONObject jsonObject;

		// JSON内容
		String json = "";
		try {
			// Null data leaves json empty, which makes the JSONObject constructor throw, so the
			// method returns null.
			if (data != null) {
				json = new String(data, "UTF-8");
			}
			if (DebugLog.isDebugEnabled()) {
				DebugLog.debug("MscDataParser", "Sms Result:" + json);
			}
		} catch (UnsupportedEncodingException e1) {
		}

		// 解析数据
		AsrResult result = new AsrResult();
		try {
			tokener = new JSONTokener(json);
			jsonObject = new JSONObject(tokener);
			// The key ls fills isFinal, sn fills sequenceNumber and ws fills the segments. Any
			// missing key or wrong type throws JSONException, and the whole result is discarded.
			result.isFinal = jsonObject.getBoolean("ls");
			result.sequenceNumber = jsonObject.getInt("sn");
			result.text = "";
			JSONArray words = jsonObject.getJSONArray("ws");
			for (int i = 0; i < words.length(); i ++) {
				Segment segment = new Segment();
				JSONObject word = words.getJSONObject(i);
				segment.beginTime = word.getInt("bg");
				// The offset is the text length before this segment is appended; for example,
				// after the segments "今天" and "天气", the third segment gets offset 4.
				segment.offset = result.text.length();
				JSONArray wordScores = word.getJSONArray("cw");
				int wordScoresLength = wordScores.length();
				// Counts the segments that offer more than one candidate word.
				if (wordScoresLength > 1) {
					result.multiWordSegments ++;
				}
				for (int j = 0; j < wordScoresLength; j ++) {
					WordScore wordScore = new WordScore();
					JSONObject singleWordScore = wordScores.getJSONObject(j);
					wordScore.word = singleWordScore.getString("w");
					wordScore.score = singleWordScore.getInt("sc");
					segment.words.add(wordScore);
				}
				// 取第一个最优预测结果
				result.text += ((WordScore) segment.words.get(0)).word;
				result.segments.add(segment);
			}
			return result;
		} catch (JSONException e) {
		}

		// Reached only when parsing threw JSONException; any partly filled result is thrown away.
		return null;
	}
}
