package net.lantetix.phone.helper;

import android.net.Uri;
import android.webkit.WebView;

import net.lantetix.phone.mvp.provider.IEtPreference;

/**
 * Font size of the news pages. The size is the scale index picked in the font settings (0 small
 * to 3 extra large) and travels to the page as the "fontsize" query parameter of its url.
 */
public class WebViewFontHelper
{
    private static final String PARAM_FONT_SIZE = "fontsize";

    public static int computeFontSize(IEtPreference preference)
    {
        return preference.getAppPreference().getFontSizeScale();
    }

    /**
     * Reloads the current page with the new "fontsize" parameter, keeping every other parameter.
     * Nothing happens before a page has been loaded.
     */
    public static void applyFontSize(WebView webView, int fontSize)
    {
        String url = webView.getUrl();
        if(url == null)
            return;
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for(String name : uri.getQueryParameterNames())
        {
            if(!PARAM_FONT_SIZE.equals(name))
            {
                for(String value : uri.getQueryParameters(name))
                {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        builder.appendQueryParameter(PARAM_FONT_SIZE, String.valueOf(fontSize));
        webView.loadUrl(builder.build().toString());
    }
}
