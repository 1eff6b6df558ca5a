/*
 * Wraps a GLES 2 program built from vertex and fragment source. Every method calls GL directly, so
 * it must run on the thread that has the GL context current. Uniforms and attributes are looked up
 * by name on each call.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A linked GL program, left in use from its creation on, so SpinRenderer sets its uniforms every
 * frame without binding it again.
 */
public class ShaderProgram {
    private int program;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        program = GLES20.glCreateProgram();
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
        // Flagged for deletion here, the shaders go when the program is released.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * A null texture unbinds the unit.
     */
    public void setTexture(Texture texture, String uniform, int unit) {
        // Sampler uniforms take the unit index, not the texture id: unit 1 selects GL_TEXTURE1 and
        // sets the uniform to 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture == null ? 0 : texture.id);
        // An unknown name gives location -1, and GL ignores uniform calls at -1.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, uniform), unit);
    }

    public void release() {
        // Also frees the shaders flagged for deletion in the constructor.
        GLES20.glDeleteProgram(program);
    }

    public void setMvp(float[] mvp) {
        // 16 floats in column order; GLES 2 requires transpose false.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_mvp"), 1, false, mvp, 0);
    }

    public void setAttribute(FloatBuffer buffer, String name, int size) {
        int location = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(location);
        // Stride 0 means tightly packed: with size 2 the buffer holds x,y pairs read from its
        // current position.
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
    }

    public void setUniform(float value, String name) {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
    }

    /**
     * A 2x2 matrix: four floats.
     */
    public void setUniformMatrix(float[] matrix, String name) {
        GLES20.glUniformMatrix2fv(GLES20.glGetUniformLocation(program, name), 1, false, matrix, 0);
    }
}
