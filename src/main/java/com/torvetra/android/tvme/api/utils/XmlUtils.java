/*
 * Reads an XML stream with a pull parser into an Envelope, filling ROAPError, ROAPErrorDetail and
 * session from child elements. Elements seen before an envelope start tag are ignored, and the
 * result is null if no envelope tag appears. Parse and number errors are logged, stop the loop and
 * return whatever was filled so far. A non-null stream is closed in the finally block on every
 * path.
 */
package com.torvetra.android.tvme.api.utils;

import android.util.Xml;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.api.bean.Envelope;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
    private static final String TAG = "XmlUtils";
    
    public static Envelope getEnvelope(InputStream is) {
        if (is == null) {
            return null;
        }
        
        Envelope envelope = null;
        XmlPullParser parser = Xml.newPullParser();

        try {
            // Set the input stream and charset
            parser.setInput(is, "UTF-8");
            
            // Get the first event
            int eventType = parser.getEventType();
            
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                    
                case XmlPullParser.START_TAG:
                    // A second envelope tag replaces the object, discarding the fields already
                    // read.
                    if ("envelope".equals(parser.getName())) {
                        envelope = new Envelope();
                    }

                    if (envelope == null) {
                        break;
                    }
                    
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the next() below moves past it. Non-numeric ROAPError text throws
                    // NumberFormatException, which ends parsing.
                    if ("ROAPError".equals(parser.getName())) {
                        // <ROAPError>0</ROAPError>
                        envelope.ROAPError = Integer.parseInt(parser.nextText());
                    } else if ("ROAPErrorDetail".equals(parser.getName())) {
                        // <ROAPErrorDetail>0</ROAPErrorDetail>
                        envelope.ROAPErrorDetail = parser.nextText();
                    } else if ("session".equals(parser.getName())) {
                        // <session>4A4279CA7B4F69D6718A2308021D3982</session>
                        envelope.session = parser.nextText();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;
                    
                default:
                    break;
                }
                
                // The loop advances exactly one event per pass; the END_DOCUMENT check at the top
                // ends it.
                parser.next();
                eventType = parser.getEventType();
            }
        } catch (NumberFormatException e) {
            // The partly filled envelope, or null, is still returned after logging.
            Logger.e(TAG, e.getLocalizedMessage());
        } catch (XmlPullParserException e) {
            Logger.e(TAG, e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.e(TAG, e.getLocalizedMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Logger.e(TAG, e.getLocalizedMessage());
            }
        }
        
        return envelope;
    }
}
