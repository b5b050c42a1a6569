/*
 * Builds a JavaFX mesh node shaped as a torus from a divisions-by-divisions grid of points, with
 * the ring radius and tube thickness set at construction. The constructor raises divisions to at
 * least three, then calls createMesh, which fills points, texture coordinates and faces, and
 * installs the result. setThickness rebuilds that same mesh object in place, while setRadius only
 * shifts the existing points and passes the new point list through onFXT.
 */
package dalririx.xgraphics.spatial

import javafx.scene.shape.{MeshView, TriangleMesh}

import dalririx.xgraphics.fxutils.FXUtils._

object Torus {
  private val DEFAULT_DIVISIONS = 64
}

class Torus(protected var radius: Double, protected var thickness: Double, protected var divisions: Int = Torus.DEFAULT_DIVISIONS) extends MeshView {

  // This must run before createMesh, because fewer than three divisions cannot close a ring.
  if (divisions < 3) {
    divisions = 3
  }

  protected val mesh = createMesh(null)

  setMesh(mesh)

  // Fills the given mesh (or a new one if null) with the torus geometry
  def createMesh(resultMesh: TriangleMesh): TriangleMesh = {
    val result =
      if (resultMesh == null) new TriangleMesh()
      else {
        resultMesh.getFaces.clear()
        resultMesh.getTexCoords.clear()
        resultMesh.getPoints.clear()
        resultMesh
      }

    // Point index is small_d * divisions + d, with three floats each, so 4 divisions give 16
    // points and 48 floats.
    val vertices = new Array[Float](divisions * divisions * 3)
    val largeRadius = radius.toFloat
    val smallRadius = thickness.toFloat
    val angle = 2.0 * Math.PI / divisions

    for (small_d <- 0 to divisions - 1) {
      // r is the distance from the vertical axis: small_d = 0 gives radius - thickness, and
      // small_d = divisions / 2 gives radius + thickness.
      val r = largeRadius - smallRadius * Math.cos(angle * small_d).toFloat
      val y = -smallRadius * Math.sin(angle * small_d).toFloat

      val base: Int = (divisions * small_d) * 3

      for (d <- 0 to divisions - 1) {
        val x = r * Math.cos(angle * d).toFloat
        val z = r * Math.sin(angle * d).toFloat

        vertices(base + d * 3 + 0) = x
        vertices(base + d * 3 + 1) = y
        vertices(base + d * 3 + 2) = z
      }
    }
    result.getPoints.addAll(vertices: _*)


    // One extra row and column give the seam both u = 0 and u = 1, so 4 divisions give 25
    // coordinates.
    val texCoords = new Array[Float]((divisions + 1) * (divisions + 1) * 2)
    val delta = 1.0f / divisions

    for (d <- 0 to divisions) {
      for (e <- 0 to divisions) {
        texCoords((d * (divisions + 1) + e) * 2)     = e * delta
        texCoords((d * (divisions + 1) + e) * 2 + 1) = d * delta
      }
    }
    result.getTexCoords.addAll(texCoords: _*)

    val faces = new Array[Int](divisions * divisions * 12)
    val div_sqr = divisions * divisions

    for (d <- 0 to divisions - 1) {
      for (e <- 0 to divisions - 1) {

        // Each cell makes two triangles of three point/texture pairs, which is 12 ints; e picks
        // the tube ring and d the point around it.
        val base_index = (d * divisions + e) * 12
        val base = e * divisions + d
        // The last column of a ring wraps back to its first column.
        val next = if (d + 1 == divisions) 1 - divisions else 1
        val base_succ: Int =
          if (e + 1 == divisions) d
          else base + divisions

        faces(base_index + 0) = (base + 0) % div_sqr
        faces(base_index + 2) = base_succ % div_sqr
        faces(base_index + 4) = (base + next) % div_sqr

        faces(base_index + 6) = base_succ % div_sqr
        faces(base_index + 8) = (base_succ + next) % div_sqr
        faces(base_index + 10) = (base + next) % div_sqr

        // Texture indices never wrap; the last cell uses the extra column and row instead.
        val texBase = e * (divisions + 1) + d

        faces(base_index + 1) = texBase + 0
        faces(base_index + 3) = texBase + divisions + 1
        faces(base_index + 5) = texBase + 1

        faces(base_index + 7) = texBase + divisions + 1
        faces(base_index + 9) = texBase + divisions + 2
        faces(base_index + 11) = texBase + 1
      }
    }
    result.getFaces.addAll(faces: _*)
    result
  }

  def getRadius: Double = radius

  def setRadius(r: Double) {
    if (r > 0 && radius != r) {
      val shift = r - radius
      radius = r
      val vertices = mesh.getPoints.toArray(null)
      val nVertices = vertices.length / 3

      // i % divisions recovers d from the point layout, so only x and z change and y stays the
      // same.
      for (i <- 0 to nVertices - 1) {
        // Each point moves outwards along its ring direction, so the tube keeps its thickness.
        val angle = 2.0 * Math.PI / divisions * (i % divisions)
        vertices(i * 3 + 0) = vertices(i * 3 + 0) + (shift * Math.cos(angle)).toFloat
        vertices(i * 3 + 2) = vertices(i * 3 + 2) + (shift * Math.sin(angle)).toFloat
      }
      onFXT(mesh.getPoints.setAll(vertices: _*))
    }
  }

  def getThickness: Double = thickness

  def setThickness(t: Double) {
    if (t > 0 && thickness != t) {
      // The field is set first because createMesh reads it.
      thickness = t
      createMesh(this.mesh)
    }
  }

}
