package com.iflytek.inputmethod.business.inputdecode.impl.asr.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.asr.engine.ResultStatus;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.AsrResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.RecognitionResult;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.Segment;
import com.iflytek.inputmethod.business.inputdecode.impl.asr.entity.UrlResult;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MscDataParserTest {

	@Test
	public void asrJsonTakesTheBestWordOfEachSegment() {
		byte[] json = ("{\"sn\":2,\"ls\":false,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"你好\",\"sc\":90},{\"w\":\"您好\",\"sc\":5}]},"
				+ "{\"bg\":40,\"cw\":[{\"w\":\"。\",\"sc\":0}]}]}").getBytes(StandardCharsets.UTF_8);
		AsrResult result = MscDataParser.parseAsrResult(json, false);
		assertEquals("你好。", result.text);
		assertEquals(2, result.sequenceNumber);
		assertFalse(result.isFinal);
		assertEquals(ResultStatus.hasResult, result.status);
		assertEquals(1, result.multiWordSegments);
		assertEquals(2, ((Segment) result.segments.get(1)).offset);
		assertEquals(40, ((Segment) result.segments.get(1)).beginTime);
		assertEquals(ResultStatus.resultOver, MscDataParser.parseAsrResult(json, true).status);
	}

	@Test
	public void unreadableAsrDataIsDroppedUnlessItIsTheLast() {
		assertNull(MscDataParser.parseAsrResult("{\"sn\":1}".getBytes(), false));
		AsrResult last = MscDataParser.parseAsrResult(null, true);
		assertTrue(last.isFinal);
		assertEquals("", last.text);
		assertEquals(ResultStatus.resultOver, last.status);
	}

	@Test
	public void urlLinesBecomeCandidatesAndNoMatchOneEmptyCandidate() {
		RecognitionResult result = MscDataParser.parseUrlResult(
				"confidence=85 url=www.a.com\nconfidence=40\nconfidence=30 url=b.cn".getBytes());
		assertEquals(2, result.candidates.size());
		UrlResult first = (UrlResult) result.candidates.get(0);
		UrlResult second = (UrlResult) result.candidates.get(1);
		assertArrayEquals(new String[] {"www.a.com"}, first.urls);
		assertEquals(85, first.confidence);
		assertArrayEquals(new String[] {"b.cn"}, second.urls);
		assertEquals(30, second.confidence);

		UrlResult none = (UrlResult) MscDataParser.parseUrlResult(" No Match\n".getBytes()).candidates.get(0);
		assertArrayEquals(new String[] {""}, none.urls);
		assertEquals(0, none.confidence);
		assertNull(MscDataParser.parseUrlResult("confidence=10".getBytes()));
	}
}
