// Shared vertex shader. camUV samples the camera frame through its transform; imgUV samples the
// image of mode 0, which is stored mirrored, upright and un-mirrored on screen.
attribute vec4 position;
attribute vec4 camTexCoordinate;
uniform mat4 camTextureTransform;
varying vec2 camUV;
varying vec2 imgUV;

void main() {
    gl_Position = position;
    camUV = (camTextureTransform * camTexCoordinate).xy;
    imgUV = vec2(1.0) - camTexCoordinate.xy;
}
