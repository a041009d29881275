/*
 * Static table that maps upper-case file extensions to a MIME type and a drawable icon id, filled
 * once by register calls in the static initializer. Callers usually turn a file name into a key
 * with getExtension, which upper-cases the last dot-separated part, and then pass that key to
 * getMimeType or getIconResId. A lookup that misses gives null or 0. The class also exposes the
 * external MediaStore content URIs for audio, video and files.
 */
package com.sec.android.autobackup;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

public class MimeTypes {

    /**
     * Maps each extension to its MimeTypeEntry; it is a raw map, so lookups cast the value.
     */
    private static HashMap extensionMap = new HashMap();
    /**
     * Holds the extensions in registration order.
     */
    private static ArrayList extensionList = new ArrayList();
    
    public static final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");

    static {

    	// Keys are upper case to match getExtension. Several keys share a type or an icon: ASC and
    	// TXT both map to text/plain, and HWT reuses the HWP icon.
    	register("SPD", "application/spd", R.drawable.myfiles_list_spd);
    	register("SNB", "application/snb", R.drawable.myfiles_list_snb);
    	register("HWP", "application/x-hwp", R.drawable.myfiles_list_hwp);
    	register("HWT", "application/haansofthwt", R.drawable.myfiles_list_hwp);
    	register("GUL", "application/jungumword", R.drawable.myfiles_list_etc);
    	register("ASC", "text/plain", R.drawable.myfiles_list_txt);
    	register("EPUB", "application/epub+zip", R.drawable.myfiles_list_txt);
    	register("ACSM", "application/vnd.adobe.adept+xml", R.drawable.myfiles_list_txt);
    	register("TXT", "text/plain", R.drawable.myfiles_list_txt);
    	register("PPS", "application/vnd.ms-powerpoint", R.drawable.myfiles_list_ppt);
    	register("PPT", "application/vnd.ms-powerpoint", R.drawable.myfiles_list_ppt);
    	register("PPTX", "application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.myfiles_list_ppt);
    	register("POT", "application/vnd.ms-powerpoint", R.drawable.myfiles_list_ppt);
    	register("POTX", "application/vnd.openxmlformats-officedocument.presentationml.template", R.drawable.myfiles_list_ppt);
    	register("PPSX", "application/vnd.openxmlformats-officedocument.presentationml.slideshow", R.drawable.myfiles_list_ppt);
    	register("CSV", "text/comma-separated-values", R.drawable.myfiles_list_xls);
    	register("XLS", "application/vnd.ms-excel", R.drawable.myfiles_list_xls);
    	register("XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.myfiles_list_xls);
    	register("XLT", "application/vnd.ms-excel", R.drawable.myfiles_list_xls);
    	register("XLTX", "application/vnd.openxmlformats-officedocument.spreadsheetml.template", R.drawable.myfiles_list_xls);
    	register("XLSM", "application/hancomtheme", R.drawable.myfiles_list_xls);
        register("PDF", "application/pdf", R.drawable.myfiles_list_pdf);
        register("RTF", "application/rtf", R.drawable.myfiles_list_word);
    	register("DOC", "application/msword", R.drawable.myfiles_list_word);
    	register("DOCX", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.myfiles_list_word);
    	register("DOT", "application/msword", R.drawable.myfiles_list_word);
    	register("DOTX", "application/vnd.openxmlformats-officedocument.wordprocessingml.template", R.drawable.myfiles_list_word);
    	register("HWDT", "application/hancomhwdt", R.drawable.myfiles_list_word);
    }

    /**
     * Adds the extension to both collections; a repeated extension would replace its map entry but
     * appear twice in the list.
     */
    private static void register(String extension, String mimeType, int iconId) {
    	MimeTypeEntry entry = new MimeTypeEntry(mimeType, extension, iconId);
    	extensionMap.put(extension, entry);
    	extensionList.add(extension);
    }
    
    /**
     * The match is exact and case-sensitive: "pdf" gives null while "PDF" gives application/pdf.
     */
    public static String getMimeType(String extension) {
    	return (extensionMap.containsKey(extension) ? ((MimeTypeEntry) extensionMap.get(extension)).mimeType : null);
    }
    
    /**
     * Splits on dots and upper-cases the last part, so "scan.2.pdf" gives "PDF", and a name with
     * no dot, such as "notes", comes back whole as "NOTES".
     */
    public static String getExtension(String fileName) {
    	String fileExt = null;
    	
    	String[] parts = fileName.split("\\.");
    	fileExt = parts[parts.length - 1].toUpperCase();
    	
    	return fileExt;
    }
    
    /**
     * Gives 0 for an extension that was not registered or is not in upper case.
     */
    public static int getIconResId(String extension) {
        return extensionMap.containsKey(extension) ? ((MimeTypeEntry)extensionMap.get(extension)).iconResId : 0;
    }
    
}
