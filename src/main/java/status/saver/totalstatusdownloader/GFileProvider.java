/*
 * A FileProvider subclass that adds nothing but its own class name.
 */
package status.saver.totalstatusdownloader;

import androidx.core.content.FileProvider;

public  class GFileProvider extends FileProvider {
    public GFileProvider() {

        super();
    }

}
