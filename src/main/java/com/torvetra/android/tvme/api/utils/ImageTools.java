/*
 * Turns an image path into a full URL. An empty path gives null, and a relative path gets a host
 * chosen by source. The size folder in the path is then rewritten to match the requested shape, so
 * one stored path can serve every image size.
 */
package com.torvetra.android.tvme.api.utils;

import android.text.TextUtils;

public class ImageTools {
    public enum ImageType {
        SQUARE, RECTANGULAR_V, RECTANGULAR_H, BIG
    }
    
    public enum ImageSource {
        TVME, EPG
    }
    
    public static String buildUrl(String path, ImageSource source, ImageType type) {
        String picUrl = null;
        
        if (TextUtils.isEmpty(path)) {
            return picUrl;
        }
        
        picUrl = path;
        
        // prefix a relative path with the image host.
        // example: /190x152/1334136878431itunes_training_deck.png
        if (!picUrl.startsWith("http://") && !picUrl.startsWith("https://")) {
            // A null source falls back to the TVME host; only EPG selects the other host.
            if (source == null || source == ImageSource.TVME) {
                picUrl = "http://img-main.example" + picUrl;
            } else {
                picUrl = "http://img-guide.example" + picUrl;
            }
        }
        
        // With no type, the size folder stays as given.
        if (type == null) {
            return picUrl;
        }
        
        switch (type) {
        case SQUARE:
            picUrl = picUrl.replace("/original/", "/146x146/")
                    .replace("/190x152/", "/146x146/")
                    .replace("/204x292/", "/146x146/");
            break;
            
        case RECTANGULAR_V:
            picUrl = picUrl.replace("/original/", "/204x292/")
                    .replace("/146x146/", "/204x292/")
                    .replace("/190x152/", "/204x292/");
            break;
            
        case RECTANGULAR_H:
            picUrl = picUrl.replace("/original/", "/190x152/")
                    .replace("/146x146/", "/190x152/")
                    .replace("/204x292/", "/190x152/");
            break;
            
        case BIG:
            // BIG maps every sized folder back to /original/, the reverse of the other cases.
            picUrl = picUrl.replace("/146x146/", "/original/")
                    .replace("/190x152/", "/original/")
                    .replace("/204x292/", "/original/");
            break;
            
        default:
            break;
        }
        
        return picUrl;
    }
}
