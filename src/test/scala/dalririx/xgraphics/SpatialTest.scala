package dalririx.xgraphics

import java.io.{File, FileOutputStream}
import java.nio.{ByteBuffer, ByteOrder}
import java.nio.file.Files

import javafx.embed.swing.JFXPanel
import javafx.geometry.Point3D
import javafx.scene.Node
import javafx.scene.paint.{Color, PhongMaterial}
import javafx.scene.shape.{Box, Circle, Line, MeshView, Sphere, TriangleMesh}

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{BeforeAll, Test}

import dalririx.TestSupport._
import dalririx.core.DalriRix
import dalririx.xgraphics.spatial._

object SpatialTest {
  @BeforeAll def start(): Unit = started
}

class SpatialTest {

  private def points(view: MeshView) = onFX(view.getMesh.asInstanceOf[TriangleMesh].getPoints.toArray(null).toList)
  private def faces(view: MeshView) = onFX(view.getMesh.asInstanceOf[TriangleMesh].getFaces.toArray(null).toList)

  private def file(ending: String, bytes: Array[Byte]) = {
    val result = File.createTempFile("model", ending)
    Files.write(result.toPath, bytes)
    result.getPath
  }

  private def load(path: String) = new MeshView(FX3DUtils.loadMeshFromFile(path))

  @Test def aPythonProgramDrawsInThe3DWindow(): Unit = {
    DalriRix.interpreter.runMainFile("examples/shapes3d.py").get()
    val fxPanel = onEDT(FX3DInterface.getWindow.getContentPane.getComponent(0).asInstanceOf[JFXPanel])
    assertTrue(eventually(fxPanel.getScene != null))
    val root = onFX(fxPanel.getScene.getRoot)
    val nodes = onFX(root.getChildrenUnmodifiable.toArray(Array[Node]()).toList)
    assertEquals(7, nodes.size)
    assertTrue(nodes.collect { case m: MeshView => m.getMesh }.forall(_ != null), "the model is loaded")
    assertTrue(onFX(root.getScene.getCamera.getTranslateZ) > -1000, "the camera is fitted to the shapes")
    onFX(FX3DInterface.clear())
    assertEquals(0, onFX(root.getChildrenUnmodifiable.size))
  }

  @Test def offFilesSplitPolygonsIntoTriangles(): Unit = {
    val view = load(file(".off", "OFF\n# a square\n4 1 0\n0 0 0\n1 0 0\n1 1.5 0\n0 1 -2e1\n4 0 1 2 3\n".getBytes))
    assertEquals(List(0f, 0, 0, 1, 0, 0, 1, 1.5f, 0, 0, 1, -20), points(view))
    assertEquals(List(0, 0, 1, 0, 2, 0, 0, 0, 2, 0, 3, 0), faces(view))
  }

  @Test def objFilesCountNegativeIndicesBackAndStandUpright(): Unit = {
    val view = load(file(".OBJ", "# a square\nv 0 1 2\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf -4 -3 -2 -1\nf 1/1/1 2/2/2 3/3/3\n".getBytes))
    assertEquals(List(0f, -1, -2, 1, 0, 0, 1, -1, 0, 0, -1, 0), points(view).map(_ + 0f))
    assertEquals(List(0, 0, 1, 0, 2, 0, 0, 0, 2, 0, 3, 0, 0, 0, 1, 0, 2, 0), faces(view))
    assertNull(FX3DUtils.loadMeshFromFile("model.ply"))
  }

  @Test def threeDSFilesAreReadChunkByChunk(): Unit = {
    val data = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN)
    data.putShort(0x4D4D.toShort).putInt(0).putShort(0x3D3D.toShort).putInt(0)
    data.putShort(0x0100.toShort).putInt(10).putFloat(1f) // a chunk to skip
    data.putShort(0x4000.toShort).putInt(0).put("box\u0000".getBytes)
    data.putShort(0x4100.toShort).putInt(0)
    data.putShort(0x4110.toShort).putInt(6 + 2 + 3 * 12).putShort(3.toShort)
    Seq(0f, 1f, 2f, 40000f, 0f, 0f, 0f, -3f, 0f).foreach(data.putFloat)
    data.putShort(0x4120.toShort).putInt(6 + 2 + 8).putShort(1.toShort)
    Seq(0, 2, 1, 7).foreach(i => data.putShort(i.toShort))
    val view = load(file(".3ds", java.util.Arrays.copyOf(data.array, data.position)))
    assertEquals(List(0f, -1, -2, 40000, 0, 0, 0, 3, 0), points(view).map(_ + 0f))
    assertEquals(List(0, 0, 2, 0, 1, 0), faces(view))
  }

  @Test def shapesBuildTheirMeshesAndFollowTheirSetters(): Unit = {
    val cone = new Cone(2, 4, 4)
    assertEquals(18, points(cone).size)
    assertEquals(48, faces(cone).size)
    cone.setRadius(3)
    onFX(())
    cone.setHeight(8)
    assertEquals(List(3f, 4f, 0f), points(cone).slice(6, 9).map(x => math.round(x * 1000) / 1000f))
    assertEquals(-4f, points(cone)(4))

    val torus = new Torus(10, 2, 8)
    assertEquals(192, points(torus).size)
    assertEquals(12f, points(torus).max, 1e-4f)
    torus.setRadius(20)
    onFX(())
    assertEquals(22f, points(torus).max, 1e-4f)
    torus.setThickness(4)
    assertEquals(24f, points(torus).max, 1e-4f)
    assertEquals(8 * 8 * 12, faces(torus).size)
    assertEquals(List(7, 15, 0, 15, 8, 0), faces(torus).slice(7 * 8 * 12, 57 * 12).grouped(2).map(_.head).toList,
      "the last column of the first ring wraps round")

    val helix = new Helix(10, 1, 20, 2, 8)
    assertEquals(3 * 8 * 17 + 6, points(helix).size)
    assertEquals(10f, points(helix).last - 0 max points(helix)(points(helix).size - 2))
    helix.setLength(40)
    helix.setCoils(3)
    assertEquals(3 * 8 * 25 + 6, points(helix).size)
    assertEquals(20f, points(helix)(points(helix).size - 2))
  }

  @Test def groundAndSheetHeightsAndFunctions(): Unit = {
    val ground = new Ground(10, 4)
    ground.setHeight(2, 3, 1.5f)
    assertEquals(1.5f, ground.getHeight(2, 3))
    assertEquals(0f, ground.getHeight(9, 0))

    val sheet = new Sheet(4, 4)
    sheet.applyRawFunction((x, y) => x * 10f + y)
    onFX(())
    assertEquals(-50f, sheet.getHeight(0, 0))
    assertEquals(-42f, sheet.getHeight(1, 2))
    assertEquals(-5f, sheet.getHeight(5, 5))
    sheet.applyHeightMap()
    val image = onFX(sheet.getMaterial.asInstanceOf[PhongMaterial].getDiffuseMap)
    assertEquals(5.0, image.getWidth)
    // the highest point is red, the lowest violet-blue
    assertEquals(Color.hsb(0, 1, 1).toString, image.getPixelReader.getColor(4, 0).toString)
    assertEquals(Color.hsb(270, 1, 1).toString, image.getPixelReader.getColor(0, 4).toString)
    val wide = new Sheet(6, 2)
    wide.applyHeightMap()
    assertEquals(7.0, onFX(wide.getMaterial.asInstanceOf[PhongMaterial].getDiffuseMap.getWidth))
  }

  @Test def wavesMoveASheetThroughTheAnimator(): Unit = {
    val sheet = new Sheet(10, 10)
    val waves = new Waves(sheet)
    waves.addWave(20, 5, 5)
    waves.start()
    Thread.sleep(600)
    waves.stop()
    onFX(())
    assertTrue((0 to 10).exists(x => sheet.getHeight(x, 5) != 0f))
  }

  @Test def pointsFollowTheirList(): Unit = {
    val cloud = new Points(null, 4)
    cloud.addPoint(1, 2, 3)
    cloud.addPoint(4, 5, 6)
    cloud.addPoint(7, 8, 9)
    def centers = (0 until cloud.getChildren.size).map(i => cloud.getChildren.get(i).asInstanceOf[Circle].getCenterX).toList
    cloud.getPoints.remove(1)
    assertEquals(List(1.0, 7.0), centers)
    cloud.getPoints.update(0, new Point3D(10, 11, 12))
    assertEquals(List(10.0, 7.0), centers)
    assertEquals(12.0, cloud.getChildren.get(0).getTranslateZ)
    cloud.addPoint(13, 14, 15)
    assertEquals(List(10.0, 7.0, 13.0), centers)
  }

  @Test def thePanelScalesTheSceneAndFitsTheCamera(): Unit = {
    val panel = onEDT(new FX3DPanel)
    panel.contents += new Box(1000, 10, 10)
    assertEquals(-450.0, onFX(panel.camera.getTranslateZ), 1e-6)
    val scale = onFX(panel.root.getTransforms.get(0).asInstanceOf[javafx.scene.transform.Scale])
    assertEquals(0.2, onFX(scale.getX), 1e-9)
    onFX(panel.setScale(0.22))
    assertEquals(List(0.2, 0.2, 0.2), onFX(List(scale.getX, scale.getY, scale.getZ)), "a small change is ignored")
    val line = new Line(0, 0, 10, 4)
    onFX(panel.makeBillBoard(line))
    assertEquals(List(-5.0, -2.0, 5.0, 2.0), List(line.getStartX, line.getStartY, line.getEndX, line.getEndY))
    assertEquals(5.0, line.getTransforms.get(0).asInstanceOf[javafx.scene.transform.Translate].getX)
  }

  @Test def materialsAreColoursOrTextures(): Unit = {
    val colour = onFX(FX3DInterface.createMaterial("red")).asInstanceOf[PhongMaterial]
    assertEquals(Color.RED.darker, colour.getDiffuseColor)
    val texture = onFX(FX3DInterface.createMaterial("Wood")).asInstanceOf[PhongMaterial].getDiffuseMap
    assertFalse(texture.isError)
    assertTrue(texture.getWidth > 0)
    assertEquals(javafx.scene.paint.Color.rgb(255, 0, 0), FX3DInterface.createColor(java.awt.Color.red))
  }

  @Test def theDisplayReplacesItsShapes(): Unit = {
    val display = onEDT(new FX3DDisplay)
    display.add(new Box(1, 1, 1))
    val shapes = Array[Node](new Sphere(1), new Box(2, 2, 2))
    display.updateObjects(shapes)
    assertEquals(shapes.toList, onFX(display.panel.root.getChildren.toArray(Array[Node]()).toList))
  }
}
