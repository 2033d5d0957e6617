/*
 * Callback contract for a URL loader, reporting HTML text, a downloaded file or an error.
 */
package com.ralleZa.horoscope;

import java.io.File;

public interface Imizurlconnection {
	
    public void mizUrlConnectionDidFinishLoadingHTML(String html);
    public void mizUrlConnectionDidFailWithError(Exception ex);
    public void mizUrlConnectionDidFinishLoadingFile(final File file);

}
