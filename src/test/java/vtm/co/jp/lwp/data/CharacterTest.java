/*
 * Drives Character.update with chosen clock values on small frames whose child images step every
 * 100 ms. It then checks the shown image, the frame position, or the position and velocity after a
 * bounce or re-entry. The helpers build characters from plain Frames with no config or resources,
 * so every expected value can be worked out by hand.
 */
package vtm.co.jp.lwp.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterTest {

	private static Frame frame(int loop, String... images) {
		final Frame frame = new Frame();
		for (String image : images) {
			frame.addChildFrame(image);
		}
		// Frame keeps the delay as given, so each image lasts 100 ms; unlike Img, it does not turn
		// seconds into milliseconds.
		frame.setDelay(100);
		frame.setLoop(loop);
		return frame;
	}

	private static Character character(int delaySeconds, Frame... frames) {
		final Character ch = new Character();
		ch.setDelay(delaySeconds);
		for (Frame frame : frames) {
			ch.setFrames(frame);
		}
		return ch;
	}

	@Test
	public void imagesStepOnTheirDelayAndLoopZeroRestartsWhileOtherLoopsHold() {
		// Images step at 101, 202 and 303. With loop 0 they go a, b, c and back to a, while loop 1
		// stops on c.
		final Character looping = character(1, frame(0, "a", "b", "c"));
		final Character holding = character(1, frame(1, "a", "b", "c"));
		for (long t : new long[] { 50, 101, 202, 303 }) {
			looping.update(t, 480, 800, false);
			holding.update(t, 480, 800, false);
		}
		assertEquals("a", looping.getCurrentChildFrame());
		assertEquals("c", holding.getCurrentChildFrame());

		final Character still = character(1, frame(0, "a", "b"));
		// With a zero image delay, the first image is still shown 500 ms on.
		still.getFrames().get(0).setDelay(0);
		still.update(500, 480, 800, false);
		assertEquals("a", still.getCurrentChildFrame());
	}

	@Test
	public void finishedFrameWaitsForCharacterDelayThenNextFrameWrapsToFirst() {
		final Character ch = character(1, frame(1, "a", "b"), frame(1, "c", "d"));
		// Frame 0 ends on b at 101. The character delay of 1 still holds b at 900, and frame 1 has
		// started by 1001.
		ch.update(101, 480, 800, false);
		ch.update(900, 480, 800, false);
		assertEquals("b", ch.getCurrentChildFrame());
		ch.update(1001, 480, 800, false);
		assertEquals(1, ch.getFramePos());
		assertEquals("c", ch.getCurrentChildFrame());
		ch.update(1040, 480, 800, false);
		assertEquals("c", ch.getCurrentChildFrame());
		// 1040 is only 39 ms after the switch, so c stays; 1102 shows d, and by 2002 the last
		// frame has wrapped to the first.
		ch.update(1102, 480, 800, false);
		assertEquals("d", ch.getCurrentChildFrame());
		ch.update(2002, 480, 800, false);
		assertEquals("a", ch.getCurrentChildFrame());
	}

	@Test
	public void firstBackReturnsToFrameZeroWhichNeverAdvancesByItself() {
		final Character ch = character(1, frame(0, "idle1", "idle2"), frame(1, "tap1", "tap2"));
		// With wtap and firstBack set, frame 0 repeats on its own for five seconds. countUpFrame
		// starts the tapped frame, which after its wait returns to frame 0 instead of going on.
		ch.setWtap(true);
		ch.setFirstBack(true);
		for (long t = 0; t < 5000; t += 40) {
			ch.update(t, 480, 800, false);
		}
		assertEquals(0, ch.getFramePos());
		ch.countUpFrame(5000);
		ch.update(5101, 480, 800, false);
		assertEquals("tap2", ch.getCurrentChildFrame());
		ch.update(5900, 480, 800, false);
		assertEquals(1, ch.getFramePos());
		ch.update(6001, 480, 800, false);
		assertEquals("idle1", ch.getCurrentChildFrame());
	}

	@Test
	public void wrapAroundBouncesOffWallsAndRepeatFlipsBothDirections() {
		final Character ch = character(0, frame(0, "a"));
		ch.setWrapAround(true);
		ch.setWidth(10);
		ch.setHeight(10);
		ch.setX(88);
		ch.setY(50);
		ch.setVx(4);
		ch.setVy(3);
		// 88 + 4 passes 100 - 10 = 90, so x is held at 90 and vx turns to -4; vy stays 3 while
		// repeat is off.
		ch.update(0, 100, 200, true);
		assertEquals(90f, ch.getX(), 0f);
		assertEquals(-4, ch.getVx());
		assertEquals(3, ch.getVy());

		ch.setRepeat(true);
		ch.setX(2);
		// With repeat on, 2 - 4 falls below 0, so x stops at 0 and both velocities flip.
		ch.update(0, 100, 200, true);
		assertEquals(0f, ch.getX(), 0f);
		assertEquals(4, ch.getVx());
		assertEquals(-3, ch.getVy());
	}

	@Test
	public void movingCharacterReentersOnTheFarSideAlongItsLineAndStillOneStays() {
		final Character ch = character(0, frame(0, "a"));
		ch.setWidth(50);
		ch.setHeight(50);
		ch.setX(-56);
		ch.setY(98);
		ch.setVx(-4);
		ch.setVy(2);
		// It leaves by the left edge and re-enters at the top, at y = -50 (minus its height),
		// where its line of motion meets that edge. Going from y 98 up to -50 is 148, and at -4 x
		// per 2 y that moves x right by 296: -56 + 296 = 240.
		ch.update(0, 480, 800, true);
		assertEquals(240f, ch.getX(), 0.01f);
		assertEquals(-50f, ch.getY(), 0.01f);

		final Character still = character(0, frame(0, "a"));
		// With no velocity the character stays off screen at -100.
		still.setX(-100);
		still.update(0, 480, 800, true);
		assertEquals(-100f, still.getX(), 0f);
	}
}
