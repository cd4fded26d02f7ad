package com.motorola.wappushsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlParserTest {

    /**
     * Builds an SL PDU: the WBXML header, the SL token, then each part: an Integer is one token
     * byte, a String an inline string (0x03 ... 0x00).
     */
    static byte[] pdu(Object... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0x02, 0x06, 0x6a, 0x00, (byte)0x85});
        for (Object part : parts) {
            if (part instanceof Integer) {
                out.write((Integer)part);
            } else {
                out.write(0x03);
                out.writeBytes(((String)part).getBytes(StandardCharsets.UTF_8));
                out.write(0x00);
            }
        }
        return out.toByteArray();
    }

    private static String parsed(byte[] pdu) {
        final SlElement sl = new SlParser(pdu).parse();
        return sl == null ? null : sl.getAction() + " " + sl.getUrl();
    }

    @Test
    public void schemeTokensPrefixTheInlineDomain() {
        assertEquals("5 example.com/a", parsed(pdu(0x08, "example.com/a", 0x05)));
        assertEquals("5 http://example.com", parsed(pdu(0x09, "example.com", 0x05)));
        assertEquals("5 http://www.example.com", parsed(pdu(0x0A, "example.com", 0x05)));
        assertEquals("5 https://example.com", parsed(pdu(0x0B, "example.com", 0x05)));
        assertEquals("5 https://www.example.com", parsed(pdu(0x0C, "example.com", 0x05)));
    }

    @Test
    public void suffixTokensAddTheDomainAndThePath() {
        assertEquals("6 http://www.example.com/news/1",
            parsed(pdu(0x0A, "example", 0x85, "news/1", 0x06)));
        assertEquals("6 http://uni.edu/", parsed(pdu(0x09, "uni", 0x86, 0x06)));
        assertEquals("6 http://isp.net/", parsed(pdu(0x09, "isp", 0x87, 0x06)));
        assertEquals("6 http://group.org/", parsed(pdu(0x09, "group", 0x88, 0x06)));
        // With no suffix, a second inline string is appended as it is.
        assertEquals("5 http://host/path", parsed(pdu(0x09, "host", "/path", 0x05)));
    }

    @Test
    public void actionIsTakenOrDefaultsAtTheEndOfTheBody() {
        assertEquals("7 http://a.com/", parsed(pdu(0x09, "a", 0x85, 0x07)));
        assertEquals("5 http://a.com/x", parsed(pdu(0x09, "a", 0x85, "x", 0x01)));
        assertEquals("5 http://a", parsed(pdu(0x09, "a", 0x01)));
    }

    @Test
    public void longUrlIsCutAt720Characters() {
        final String path = "p".repeat(800);
        final SlElement sl = new SlParser(pdu(0x09, "a", 0x85, path, 0x05)).parse();
        assertEquals(720, sl.getUrl().length());
        assertEquals(("http://a.com/" + path).substring(0, 720), sl.getUrl());
    }

    @Test
    public void otherTokensRejectTheMessage() {
        final byte[] notSl = pdu(0x09, "a", 0x05);
        notSl[4] = 0x06;
        assertNull(parsed(notSl));
        assertNull(parsed(pdu(0x0D, "a", 0x05)));
        assertNull(parsed(pdu(0x09, "a", 0x02)));
        assertNull(parsed(pdu(0x09, "a", 0x85, 0x86, 0x05)));
        assertNull(parsed(pdu(0x09, "a", 0x85, "x\u0001y", 0x05)));
    }
}
