/*
 * Base type for engine settings, with a hook to load them from a file path.
 */
package com.weltarix.communicate;

public abstract class CommParameter {
    public abstract void initFromFile(String filePath);
}
