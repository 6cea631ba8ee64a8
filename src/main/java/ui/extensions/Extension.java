/*
 * Describes an installed extension as an AppObject that also carries a description and an optional
 * settings activity name, and orders extensions by label.
 */
package ui.extensions;

import android.support.annotation.Nullable;

import robj.floating.notifications.models.AppObject;

public class Extension extends AppObject implements Comparable {
    public String settingsActivity;
    public String description;
    
    public Extension(String packageName, @Nullable int extensionId) {
        this.packageName = packageName;
        this.extensionId = extensionId;
        computeHash();
    }
    
    public Extension() {
        
    }
    
    /**
     * The id read from the extension's metadata is stored as extensionId.
     */
    public Extension(int id, String packageName, String name, String desc, String settingsActivity) {
        extensionId = id;
        this.packageName = packageName;
        // The hash is computed once packageName and extensionId are set; label and the remaining
        // fields are assigned afterwards.
        computeHash();
        label = name;
        description = desc;
        this.settingsActivity = settingsActivity;
        isExtension = true;
    }

    public int compareByLabel(Extension ext) {
        // String.compareTo orders by character code, so "Zoom" sorts before "alpha"; a null label
        // on either side throws.
        return label.compareTo(ext.label);
    }

    @Override
    public int compareTo(Object another) {
        return compareByLabel((Extension) another);
    }
}
