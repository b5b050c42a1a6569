# Shapes in DalriRix's 3D window: drag with the mouse to turn the scene.
import os
from dalririx.xgraphics.spatial import FX3DInterface as fx

fx.show()
fx.createAmbientLight(None, fx.createColor("#404040"))
light = fx.createLight(None, fx.createColor("white"))
light.setTranslateX(-200)
light.setTranslateY(-200)
light.setTranslateZ(-300)

box = fx.createBox(None, 60, 60, 60)
box.setMaterial(fx.createMaterial("wood"))
box.setTranslateX(-120)

sphere = fx.createSphere(None, 35)
sphere.setMaterial(fx.createMaterial("earth"))

torus = fx.createTorus(None, 40, 10)
torus.setMaterial(fx.createMaterial("orange"))
torus.setTranslateX(120)

cone = fx.createCone(None, 30, 70)
cone.setMaterial(fx.createMaterial("lightgreen"))
cone.setTranslateY(-100)

model = fx.loadFromFile(None, os.path.join(os.path.dirname(os.path.abspath(__file__)), "pyramid.off"))
model.setMaterial(fx.createMaterial("steelblue"))
model.setTranslateY(100)
print "3D window open"
