/*
 * Tests GLText's font loading and drawing under Robolectric, with GLES20 replaced by
 * RecordingGLES20. That shadow copies the colour, each vertex buffer and the total drawn vertex
 * count into static fields. Each test calls begin, draw and end in that order and then reads back
 * what GL received. The last test drives TexampleSurfaceView's renderer by hand in the order a GL
 * thread would.
 */
package halloween.smash.the.pumpkin.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLTextTest.RecordingGLES20.class)
public class GLTextTest {

	/** Keeps what GLText hands to GL: the colour, the vertices and how many are drawn. */
	@Implements(GLES20.class)
	public static class RecordingGLES20 {
		static float[] color;
		static List<float[]> vertexArrays = new ArrayList<float[]>();
		static int drawnVertices;

		@Implementation
		protected static void glUniform4fv(int location, int count, float[] v, int offset) {
			// A copy, so later reuse of the caller's array cannot change what the test sees.
			color = v.clone();
		}

		@Implementation
		protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
			// The duplicate is read from its current position without moving the original buffer's
			// position.
			FloatBuffer buffer = ((FloatBuffer) ptr).duplicate();
			float[] floats = new float[buffer.remaining()];
			buffer.get(floats);
			vertexArrays.add(floats);
		}

		@Implementation
		protected static void glDrawArrays(int mode, int first, int count) {
			// Counts add up across draw calls, so a text drawn in several batches gives its full
			// total.
			drawnVertices += count;
		}
	}

	GLText glText;

	@Before
	public void load() {
		// The recorder's fields are static and outlive each test, so they are reset here; color is
		// not, and each test sets it through begin.
		RecordingGLES20.vertexArrays.clear();
		RecordingGLES20.drawnVertices = 0;
		glText = new GLText(RuntimeEnvironment.getApplication().getAssets());
		assertTrue(glText.load("blocked.ttf", 40, 2, 2));
	}

	@Test
	public void drawsEachCharacterInItsCellAdvancingByItsWidthInTheGivenColour() {
		// The charWidths index of a character is its code minus CHAR_START.
		int w = 'W' - GLText.CHAR_START;
		int i = 'i' - GLText.CHAR_START;
		assertTrue(glText.charWidths[w] > glText.charWidths[i]);
		// Each cell is at least 4 wider than the widest glyph tested, so the cell corner lies
		// right of the next character's start.
		assertTrue(glText.cellWidth >= glText.charWidths[w] + 4);

		glText.begin("#FF8000", 0.5f, new float[16]);
		glText.draw("Wi", 10f, 20f);
		glText.end();

		// "#FF8000" gives 255/255 = 1, 0x80 = 128/255 and 0 for the channels, with 0.5 as alpha.
		assertArrayEquals(new float[] {1f, 128 / 255f, 0f, 0.5f}, RecordingGLES20.color, 0.0001f);
		// Two characters at 6 vertices each give 12.
		assertEquals(12, RecordingGLES20.drawnVertices);
		// Each vertex takes 4 floats, so a character's 6 vertices take 24 floats, and the second
		// character begins at index 24.
		float[] vertices = RecordingGLES20.vertexArrays.get(0);
		// The first vertex of each character is its cell's bottom-left corner.
		assertEquals(10f, vertices[0], 0.0001f);
		assertEquals(20f, vertices[1], 0.0001f);
		// The second character starts after W's own width, not after a whole cell.
		assertEquals(10f + glText.charWidths[w], vertices[24], 0.0001f);
		assertEquals(20f, vertices[25], 0.0001f);
		// Its top-right corner is a cell further on, and shows the top of the glyph's texture cell.
		assertEquals(10f + glText.cellWidth, vertices[8], 0.0001f);
		assertEquals(20f + glText.cellHeight, vertices[9], 0.0001f);
		// The v at index 11 belongs to the top-right vertex and the one at index 3 to the
		// bottom-left; the smaller v is the top of the texture cell.
		assertTrue(vertices[11] < vertices[3]);
	}

	@Test
	public void aCharacterOutsideTheFontIsDrawnAsTheUnknownOneAndLongTextsInSeveralBatches() {
		// 'ñ' lies outside the font's range, and the string is CHARS_PER_BATCH + 4 characters
		// long.
		StringBuilder text = new StringBuilder("ñ");
		for (int k = 0; k < GLText.CHARS_PER_BATCH + 3; k++) {
			text.append('a');
		}
		glText.begin("#FFFFFF", 1f, new float[16]);
		glText.draw(text.toString(), 0f, 0f);
		glText.end();
		// Each batch records two vertex arrays, so half their number is the batch count:
		// CHARS_PER_BATCH + 4 characters need two batches.
		assertEquals(2, RecordingGLES20.vertexArrays.size() / 2);
		assertEquals((GLText.CHARS_PER_BATCH + 4) * 6, RecordingGLES20.drawnVertices);
		float[] first = RecordingGLES20.vertexArrays.get(0);
		// With x at 0, the second character starts at the unknown character's width, so 'ñ' was
		// drawn with that width.
		assertEquals(glText.charWidths[GLText.CHAR_UNKNOWN], first[24], 0.0001f);
	}

	@Test
	public void texampleSurfaceViewShowsALineOfText() {
		TexampleSurfaceView view = new TexampleSurfaceView(RuntimeEnvironment.getApplication());
		// The renderer is a private field, read by reflection so the test can make the GL thread's
		// calls itself.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 480);
		renderer.onDrawFrame(null);
		// "Test String :)" has 14 characters, so 84 vertices are drawn.
		assertEquals("Test String :)".length() * 6, RecordingGLES20.drawnVertices);
		assertArrayEquals(new float[] {1f, 1f, 1f, 1f}, RecordingGLES20.color, 0.0001f);
	}
}
