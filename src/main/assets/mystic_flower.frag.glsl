// Maps each pixel's brightness onto the selected palette. The source is the background image
// when it is opaque (mode 0) and the camera frame otherwise (a transparent placeholder).
#extension GL_OES_EGL_image_external : require
precision mediump float;

uniform samplerExternalOES camTexture;
uniform sampler2D background;
uniform sampler2D maskTexture;
uniform vec3 iResolution;
uniform float iTime;
uniform float flatEffect;
uniform float maxPaletteColors;
uniform vec4 palette[10];
uniform float color_mix;
uniform float flowerSize;
uniform float distortion;
uniform float grid;
uniform float polar;
uniform vec4 selectedColors[2];
uniform float maskIntensity;
uniform float maskFading;
varying vec2 camUV;
varying vec2 imgUV;

// Piecewise linear gradient over the first maxPaletteColors stops.
vec3 paletteColor(float t) {
    if (maxPaletteColors < 1.0) {
        return vec3(t);
    }
    float pos = t * (maxPaletteColors - 1.0);
    vec3 c = palette[0].rgb;
    for (int i = 1; i < 10; i++) {
        if (float(i) < maxPaletteColors) {
            c = mix(c, palette[i].rgb, clamp(pos - float(i - 1), 0.0, 1.0));
        }
    }
    return c;
}

void main() {
    vec4 bg = texture2D(background, imgUV);
    float k = bg.a;
    vec4 src = mix(texture2D(camTexture, camUV), bg, k);
    float luma = dot(src.rgb, vec3(0.299, 0.587, 0.114));

    vec2 uv = gl_FragCoord.xy / iResolution.xy - 0.5;
    uv.x *= iResolution.x / iResolution.y;
    float shape = distortion * 0.02 * sin(uv.x * 12.0 + iTime) * cos(uv.y * 12.0 - iTime);
    if (grid > 0.5) {
        vec2 cell = fract(uv * 12.0);
        shape += 0.25 * max(step(0.9, cell.x), step(0.9, cell.y));
    }
    if (polar > 0.5) {
        float r = length(uv);
        float a = atan(uv.y, uv.x);
        shape += flowerSize * (0.5 + 0.5 * cos(6.0 * a + iTime)) * (1.0 - r);
    }
    float t = luma * flatEffect + shape;
    t = abs(fract(t * 0.5) * 2.0 - 1.0);
    vec3 fx = mix(src.rgb, paletteColor(t), color_mix);

    // The mask is 0.5 where untouched; painting raises it, erasing lowers it. Colours near the
    // picked one (within maskFading) keep the effect wherever the mask is not erased.
    float region = texture2D(maskTexture, mix(camUV, imgUV, k)).a;
    float near = 1.0 - smoothstep(0.0, maskFading + 0.001, distance(src.rgb, selectedColors[0].rgb));
    float m = max(clamp(2.0 * region * maskIntensity, 0.0, 1.0), near * min(1.0, 2.0 * region));
    gl_FragColor = vec4(mix(src.rgb, fx, m), 1.0);
}
