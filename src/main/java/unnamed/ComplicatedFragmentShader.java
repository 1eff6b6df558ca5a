/*
 * GLSL fragment shader declaring the same uniforms and varying as PlainFragmentShader. After the
 * first wave it adds a cosine term at three times the position frequency, with the time components
 * swapped and a smaller amplitude of 0.02.
 */
package unnamed;

/**
 * The complicated distortion: PlainFragmentShader's wave with a second, finer one on top.
 */
public class ComplicatedFragmentShader {
    public static final String source =
            "precision mediump float;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform float u_time01s;\n" +
            "uniform float u_time01t;\n" +
            "uniform mat2 u_rotateMatrix;\n" +
            "uniform float u_value;\n" +
            "varying vec2 v_position;\n" +
            "void main() {\n" +
            "    vec2 time = vec2(u_time01s, u_time01t);\n" +
            "    vec2 p = u_rotateMatrix * v_position * 0.5 + time;\n" +
            "    p += 0.05 * sin(6.2831853 * (p.yx + time));\n" +
            "    p += 0.02 * cos(6.2831853 * (3.0 * p - time.yx));\n" +
            "    gl_FragColor = vec4(texture2D(u_texture0, p).rgb * u_value, 1.0);\n" +
            "}\n";
}
