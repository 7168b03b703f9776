/*
 * Unit tests of MscDataParser's two parsers. The ASR test checks that the text joins the chosen
 * word of each segment (here the top-scoring one, which also comes first) and that sn and the last
 * flag pass through. It also checks that missing data yields a result only for the last piece. The
 * URL test checks that lines with a url become candidates, lines with only a confidence are
 * dropped, and "No Match" yields one empty candidate.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.asr.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iflytek.asr.engine.ResultStatus;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.AsrResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.RecognitionResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.Segment;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.UrlResult;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MscDataParserTest {

	@Test
	public void asrJsonTakesTheBestWordOfEachSegmentAndUnreadableDataCountsOnlyWhenLast() {
		byte[] json = ("{\"sn\":2,\"ls\":false,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"你好\",\"sc\":90},{\"w\":\"您好\",\"sc\":5}]},"
				+ "{\"bg\":40,\"cw\":[{\"w\":\"。\",\"sc\":0}]}]}").getBytes(StandardCharsets.UTF_8);
		AsrResult result = MscDataParser.parseAsrResult(json, false);
		Segment second = (Segment) result.segments.get(1);
		// Expected values: text 你好。 from the two chosen words, sn 2, isFinal false from the
		// argument, and status hasResult. multiWordSegments is 1 because only the first segment
		// has two words. The second segment sits at offset 2, after the two characters of 你好, with
		// beginTime 40 taken from bg.
		assertEquals("你好。 2 false hasResult 1 2 40", result.text + " " + result.sequenceNumber + " " + result.isFinal
				+ " " + result.status + " " + result.multiWordSegments + " " + second.offset + " " + second.beginTime);
		// The same JSON passed with the last flag true is marked resultOver.
		assertEquals(ResultStatus.resultOver, MscDataParser.parseAsrResult(json, true).status);

		// JSON without a ws array gives null when it is not the last piece.
		assertNull(MscDataParser.parseAsrResult("{\"sn\":1}".getBytes(), false));
		// Null data as the last piece still yields a result: empty text, final, and resultOver.
		AsrResult last = MscDataParser.parseAsrResult(null, true);
		assertEquals(" true resultOver", last.text + " " + last.isFinal + " " + last.status);
	}

	@Test
	public void urlLinesBecomeCandidatesAndNoMatchOneEmptyCandidate() {
		// The input is split into lines. The confidence=40 line has no url and is skipped, so two
		// candidates remain, in input order.
		assertEquals("www.a.com 85, b.cn 30", candidates(MscDataParser.parseUrlResult(
				"confidence=85 url=www.a.com\nconfidence=40\nconfidence=30 url=b.cn".getBytes())));
		// " No Match" gives one candidate with no urls and confidence 0, which prints as a space
		// followed by 0.
		assertEquals(" 0", candidates(MscDataParser.parseUrlResult(" No Match\n".getBytes())));
		// A single confidence line with no url gives null, not an empty result.
		assertNull(MscDataParser.parseUrlResult("confidence=10".getBytes()));
	}

	private static String candidates(RecognitionResult result) {
		StringBuilder text = new StringBuilder();
		for (Object candidate : result.candidates) {
			UrlResult url = (UrlResult) candidate;
			// Joins each candidate's urls with | and appends its confidence; candidates are
			// separated by commas.
			text.append(text.length() > 0 ? ", " : "").append(String.join("|", url.urls)).append(' ').append(url.confidence);
		}
		return text.toString();
	}
}
