// Stand-in for PictureSelector's ImageEngine: the picker UI that would draw with it is the system's
// own picker here, so the engine only has to be passed in.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
