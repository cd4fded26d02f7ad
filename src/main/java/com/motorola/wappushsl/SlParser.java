package com.motorola.wappushsl;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Parser for SL messages in WBXML format. It extracts the URL and the action
 * from the received PDU.
 */
public class SlParser {
    /**
     * SL PDU.
     */
    protected byte[] mPdu = null;

    /**
     * Current parsing index in the PDU.
     */
    int mIndex = 0;

    /**
     * Character code specified in the PDU header.
     */
    byte mCharset = 0x6a;

    /**
     * Constructor: Creates the SL parser for parsing the received PDU.
     * 
     * @param pdu SL protocol data unit in WBXML format.
     */
    public SlParser(final byte[] pdu) {
        mPdu = pdu;
        // Byte 2 of the header selects the charset. A PDU of 2 bytes or fewer keeps 0x6a, which
        // parseString decodes as UTF-8.
        if (pdu != null && pdu.length > 2) {
            mCharset = pdu[2];
        }
    }


    /** Token expected right after the WBXML header. */
    private static final byte SL_START_TOKEN = (byte)0x85;

    // single action assignment byte to text string translation
    /** Constant for the 0x05 action assignment. */
    static final byte ACTION_EXECUTE_LOW_STR = 0x05;

    /** Constant for the 0x06 action assignment. */
    static final byte ACTION_EXECUTE_HIGH_STR = 0x06;

    /** Constant for the 0x07 action assignment. */
    static final byte ACTION_CACHE_STR = 0x07;

    // protocol token definitions

    /** Constant for the 0x08 token definition (no scheme prefix). */
    private static final byte PROTO_NONE_STR = 0x08;

    /** Constant for the 0x09 token definition. */
    private static final byte PROTO_HTTP_STR = 0x09;

    /** Constant for the 0x0A token definition. */
    private static final byte PROTO_HTTP_WWW_STR = 0x0A;

    /** Constant for the 0x0B token definition. */
    private static final byte PROTO_HTTPS_STR = 0x0B;

    /** Constant for the 0x0C token definition. */
    private static final byte PROTO_HTTPS_WWW_STR = 0x0C;

    // worldwide
    /** Constant for the 0x85 token definition. */
    private static final byte WWW_COM_STR = (byte)0x85;

    /** Constant for the 0x86 token definition. */
    private static final byte WWW_EDU_STR = (byte)0x86;

    /** Constant for the 0x87 token definition. */
    private static final byte WWW_NET_STR = (byte)0x87;

    /** Constant for the 0x88 token definition. */
    private static final byte WWW_ORG_STR = (byte)0x88;

    /** Constant for the 0x03 Inline String definition. */
    private static final byte INLINE_STRING_STR = 0x03;

    /** Constant for the 0x01 End Of Body in WBXML definition. */
    private static final byte END_OF_BODY_STR = 0x01;


    /**
     * Parse the URL and the action according to the PDU coding specifications.
     * 
     * <pre>
     * Token stream after the header:
     * |SL|Prot|Domain string|[Suffix]|[Path string]|Action or end|
     * </pre>
     * 
     * @return SlElement object containing valid URL and action, or null.
     */
    public SlElement parse() {
        // Parsing always begins at byte 4. A null or too-short PDU throws here or further on, and
        // the receiver catches it.
        mIndex = 4; // Skip WBXML header.
        if (mPdu[mIndex++] != SL_START_TOKEN) {
            return null; // Abort if unexpected token.
        }

        String baseUrl = "";

        // Protocol (scheme).
        switch (mPdu[mIndex++]) {
            // With no scheme prefix the URL starts directly with the domain string.
            case PROTO_NONE_STR:
                baseUrl = "";
                break;

            case PROTO_HTTP_STR:
                baseUrl = "http://";
                break;

            case PROTO_HTTP_WWW_STR:
                baseUrl = "http://www.";
                break;

            case PROTO_HTTPS_STR:
                baseUrl = "https://";
                break;

            case PROTO_HTTPS_WWW_STR:
                baseUrl = "https://www.";
                break;

            default:
                return null; // Abort if unexpected token.
        }

        // Use top level domain token if available.
        final String domain = parseString();

        // If the next byte is not 0x03, or the string is empty (0x03 0x00), only the scheme is
        // kept.
        if (domain != null) {
            baseUrl += domain;
        }
        boolean isWorldWideIdAvailable = false;

        // Consumes one byte: a suffix token if present, otherwise the byte after the domain, which
        // must be an inline string, an action or the end of the body.
        byte next = mPdu[mIndex++];
        switch (next) {
            case WWW_COM_STR:
                baseUrl += ".com/";
                isWorldWideIdAvailable = true;
                // After a suffix, mIndex already points past it. This byte is only peeked, so
                // parseString can still see a 0x03 marker.
                next = mPdu[mIndex]; // Grab next byte in advance.
                break;

            case WWW_EDU_STR:
                baseUrl += ".edu/";
                isWorldWideIdAvailable = true;
                next = mPdu[mIndex]; // Grab next byte in advance.
                break;

            case WWW_NET_STR:
                baseUrl += ".net/";
                isWorldWideIdAvailable = true;
                next = mPdu[mIndex]; // Grab next byte in advance.
                break;

            case WWW_ORG_STR:
                baseUrl += ".org/";
                isWorldWideIdAvailable = true;
                next = mPdu[mIndex]; // Grab next byte in advance.
                break;
            default:
                break;
        }

        if (isWorldWideIdAvailable && next == INLINE_STRING_STR) {
            // For example, 0x85 0x03 "a/b" 0x00 appends ".com/" and then "a/b", giving ".com/a/b".
            final String path = parseString();
            if (path == null) {
                return null;
            }

            baseUrl += path;
            // This peeks without consuming, so the action byte is the one right after the string
            // terminator.
            next = mPdu[mIndex];
        } else if (!isWorldWideIdAvailable && next == INLINE_STRING_STR) {
            // If there is no top level domain or path, work around
            // the parser.
            mIndex--;
            // The step back re-exposes the 0x03 consumed at the suffix read, so parseString starts
            // on the marker. The path is appended with no separator.
            final String path = parseString();
            if (path == null) {
                return null;
            }
            baseUrl += path;
            next = mPdu[mIndex];
        }

        // Response may be truncated if there are too many characters.
        if (baseUrl.length() > 720) {
            baseUrl = baseUrl.substring(0, 720);
        }

        // The default applies when the body ends without an action byte.
        byte action = ACTION_EXECUTE_LOW_STR;

        // Parse the action; end of body keeps the default action.
        switch (next) {
            case ACTION_EXECUTE_LOW_STR:
            case ACTION_EXECUTE_HIGH_STR:
            case ACTION_CACHE_STR:
                action = next;
                break;
            case END_OF_BODY_STR:
                break;
            default:
                // Any other byte, including a second suffix token, rejects the whole message.
                return null;
        }

        return new SlElement(action, baseUrl);
    }

    /**
     * Parse inline string by extracting the string on behalf of character
     * conversion table.
     * 
     * @return String constructed from the compressed URL.
     */
    protected String parseString() {
        // mIndex is left unchanged, so the caller can still examine this byte.
        if (mPdu[mIndex] != INLINE_STRING_STR) {
            return null;
        }
        mIndex++;
        // An empty string consumes its terminator and returns null, so callers treat it like a
        // missing string.
        if (mPdu[mIndex] == 0) {
            mIndex++;
            return null;
        }

        final ArrayList<Byte> chars = new ArrayList<Byte>();
        while (mPdu[mIndex] != 0x0) {
            // A 0x01 inside the text aborts the parse. A string with no terminator runs past the
            // array and throws.
            if (mPdu[mIndex] == END_OF_BODY_STR) {
                return null;
            }
            chars.add(mPdu[mIndex++]);
        }
        // Skip the 0x00 terminator so mIndex points at the following token.
        mIndex++;
        String res = null;
        try {
            final byte[] ab = new byte[chars.size()];
            for (int i = 0; i < chars.size(); i++) {
                ab[i] = chars.get(i);
            }
            // Only 0x6a selects UTF-8; any other charset byte decodes with the platform default.
            if (mCharset == 0x6a) {
                res = new String(ab, "utf8");
            } else {
                res = new String(ab);
            }
        } catch (UnsupportedEncodingException e) {
            // On failure res stays null, and callers treat that as a missing string.
            Log.e("WapPushSL", e.toString());
        }
        return res;
    }
}
