# The board simulator: lights LEDs, sets the RGB LED, opens the accelerometer, then reports
# for a while the buttons pressed (left click holds, right click toggles) and the tilt.
import time
from ch.garnolor.minisim import MiniSim

board = MiniSim()
for i in range(5):
    board.setPixel(i, i, 9, 7)
    board.setPixel(4 - i, i, 5, 7)
board.setRGB(0, 180, 255)
board.createAccelerometer()

for n in range(60):
    if board.wasButtonPressed("A"):
        print "Button A was pressed"
    if board.wasButtonPressed("B"):
        print "Button B was pressed"
    if board.isPinActive(0):
        print "Pin 0 is active"
    if n % 10 == 0:
        print "tilt:", board.getAccelX(), board.getAccelY(), board.getAccelZ(), board.getCurrentGesture()
    time.sleep(0.5)
print "done"
