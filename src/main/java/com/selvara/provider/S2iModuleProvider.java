package com.selvara.provider;

import androidx.core.content.FileProvider;

/**
 * The module's own FileProvider, declared in the manifest under the authority
 * "<package name>.fileprovider" with the paths in xml/s2i_file_paths. FeedbackWebActivity hands
 * the camera a content Uri from it for the feedback photo.
 */
public class S2iModuleProvider extends FileProvider {
}
