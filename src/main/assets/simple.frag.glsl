// The plain camera frame, used for the video colour pick.
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES camTexture;
varying vec2 camUV;

void main() {
    gl_FragColor = texture2D(camTexture, camUV);
}
