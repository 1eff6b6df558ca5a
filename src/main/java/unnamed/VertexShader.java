/*
 * Hands the untransformed vertex xy to the fragment stage, so the distortion follows quad
 * coordinates while u_mvp places the quad on screen.
 */
package unnamed;

/**
 * Passes the quad's own coordinates (-2..2 on the short side) on to the fragment shader.
 */
public class VertexShader {
    public static final String source =
            "uniform mat4 u_mvp;\n" +
            "attribute vec4 a_vertex;\n" +
            "varying vec2 v_position;\n" +
            "void main() {\n" +
            "    v_position = a_vertex.xy;\n" +
            "    gl_Position = u_mvp * a_vertex;\n" +
            "}\n";
}
