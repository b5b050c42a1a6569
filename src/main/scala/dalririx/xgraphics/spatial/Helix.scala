/*
 * Builds a JavaFX MeshView shaped as a coiled tube: a circle of radius thickness is swept along a
 * helix of the given radius that rises through length over coils turns, and each end is closed
 * with a fan. The constructor builds the TriangleMesh once and attaches it, and each setter
 * refills that same mesh in place through createMesh.
 */
package dalririx.xgraphics.spatial

import javafx.scene.shape.{TriangleMesh, MeshView}

import Helix._

object Helix {

    private val DEFAULT_DIVISIONS = 64
}

class Helix(
    protected var radius: Double,
    protected var thickness: Double,
    protected var length: Double,
    protected var coils: Int = 5,
    protected var divisions: Int = DEFAULT_DIVISIONS) extends MeshView() {

    // Clamped before the mesh is built, so createMesh never sees fewer than three segments per
    // ring or per turn.
    if (divisions < 3) divisions = 3
    protected val mesh: TriangleMesh = createMesh(null)
    setMesh(mesh)

    /**
     * Null builds a new mesh; an existing mesh is cleared and refilled, which is how the setters
     * rebuild.
     */
    def createMesh(resultMesh: TriangleMesh): TriangleMesh = {

        val mesh =
            if (resultMesh == null) new TriangleMesh()
            else {
                resultMesh.getFaces.clear()
                resultMesh.getTexCoords.clear()
                resultMesh.getPoints.clear()
                resultMesh
            }

        val small_divs = divisions
        // divisions steps per turn plus one closing column, e.g. 64 divisions and 5 coils give
        // 321.
        val large_divs = divisions * coils + 1

        // Point 0 is the bottom centre and the last point the top centre; tube vertex (small_d, d)
        // is point 1 + small_d*large_divs + d, hence the +3 offsets.
        val vertices: Array[Float] = Array.ofDim(3 * (small_divs * large_divs) + 6)
        val largeRadius = radius.toFloat
        val smallRadius = thickness.toFloat
        val deltaY = (length / coils / divisions).toFloat
        val angle: Double = 2 * Math.PI / divisions
        for (small_d <- 0 to (small_divs - 1)) {
            // r and baseY place the tube circle; d then turns it around Y and lifts it deltaY per
            // step, rising by length after divisions*coils steps.
            val r = largeRadius - smallRadius * Math.cos(angle * small_d).toFloat
            val baseY = -smallRadius * Math.sin(angle * small_d).toFloat - length.toFloat/2

            for (d <- 0 to large_divs - 1) {
                val index = (small_d * large_divs + d) * 3
                val x: Float = r * Math.cos(angle * d).toFloat
                val z: Float = r * Math.sin(angle * d).toFloat
                val y = baseY + d.toFloat * deltaY
                vertices(index + 3) = x
                vertices(index + 4) = y
                vertices(index + 5) = z
            }
        }

        // Create the bottom and top points
        vertices(0) = largeRadius
        vertices(1) = -length.toFloat / 2

        vertices(vertices.length - 3) = largeRadius
        vertices(vertices.length - 2) = length.toFloat / 2

        mesh.getPoints.addAll(vertices: _*)

        // We only have one texture coordinate, so the faces will all use the same coordinate, 0.
        mesh.getTexCoords.addAll(0, 0)

        // Each quad takes 12 ints, two triangles of point/texcoord pairs; odd slots stay 0, the
        // single texture coordinate.
        val faces: Array[Int] = Array.ofDim(12 * (small_divs * large_divs) + 12*small_divs)
        // Create a mesh in the form of a distorted cylinder
        for (large_d <- 0 to large_divs - 2) {
            for (small_d <- 0 to (small_divs - 1)) {
                val base_index = (large_d * small_divs + small_d) * 12
                val base = small_d * large_divs + large_d
                // The last ring wraps to ring 0, whose point in column large_d is 1 + large_d.
                val base_succ = if (small_d + 1 == small_divs) large_d else base + large_divs
                faces(base_index + 0) = 1 + base + 0
                faces(base_index + 2) = 1+ base_succ
                faces(base_index + 4) = 1 + base + 1

                faces(base_index + 6) = 1 + base_succ
                faces(base_index + 8) = 1 + base_succ + 1
                faces(base_index + 10) = 1 + base + 1
            }
        }

        // Create a mesh for the bottom of the cylinder
        var base_index = small_divs * large_divs * 12
        for (d <- 0 to (small_divs-1)) {
            faces(base_index + d * 6 + 0) = 0
            faces(base_index + d * 6 + 2) = 1+large_divs * ((d + 1) % small_divs)
            faces(base_index + d * 6 + 4) = 1+large_divs * d
        }

        // Create a mesh for the top of the cylinder
        base_index = small_divs * large_divs * 12 + small_divs * 6
        val last_index = vertices.length / 3 - 1
        for (d <- 0 to (small_divs-1)) {
            faces(base_index + d * 6 + 0) = last_index
            // large_divs*(1+d) is the last column point of ring d.
            faces(base_index + d * 6 + 2) = large_divs * (1+d)
            faces(base_index + d * 6 + 4) = large_divs * (1+(d + 1) % small_divs)
        }

        mesh.getFaces.addAll(faces: _*)

        mesh
    }

    def getRadius = radius

    /**
     * Values that are not positive, or that equal the current one, are ignored without a rebuild.
     */
    def setRadius(r: Double): Unit = {
        if (r > 0 && r != radius) {
            radius = r
            createMesh(mesh)
        }
    }

    def getThickness = thickness

    def setThickness(t: Double): Unit = {
        if (t > 0 && t != thickness) {
            thickness = t
            createMesh(mesh)
        }
    }

    def getLength = length

    def setLength(l: Double): Unit = {
        // Unlike the other setters, any non-zero length is accepted.
        if (l != 0 && l != length) {
            length = l
            createMesh(mesh)
        }
    }

    def getCoils = coils

    def setCoils(c: Int): Unit = {
        if (c > 0 && c != coils) {
            coils = c
            createMesh(mesh)
        }
    }

}
