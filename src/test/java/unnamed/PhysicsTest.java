/*
 * Checks the physics rules that levels depend on. Each test loads a level file through DataReader
 * and LevelReader into a fresh LevelMap, steps the world a set number of times, and asserts on
 * body positions, velocities, angles and rope particle slots. Speeds and angles use 12 fractional
 * bits, so 4096 is one unit, and 30 steps make one second.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules the levels rest on, through level files read as the game reads them.
 */
public class PhysicsTest {

    private static LevelMap load(String name) throws Exception {
        return new LevelMap(LevelReader.read(new DataReader("/testlevels/" + name + ".phy")));
    }

    /**
     * Runs count world steps; a count of zero or less runs none.
     */
    private static void steps(LevelReader world, int count) {
        for (int i = 0; i < count; i++)
            world.step();
    }

    @Test
    public void ballFallsWithGravityAndRestsOnTheWall() throws Exception {
        LevelMap world = load("fall");
        Body ball = world.getBody(0);
        world.setGravity(Vec2.of(0, 300));
        // Ninety steps is three seconds, long enough for the ball to fall and settle.
        steps(world, 90);
        // The floor's top is at y = 190 and the ball's radius is 7.
        assertEquals(183, ball.getPosition().y(), 1);
        assertEquals(200, ball.getPosition().x());
        // A tolerance of 4096 means the vertical speed at rest is below one unit.
        assertEquals(0, ball.velocity.y, 4096);
        // Reversing gravity shows that the resting ball can still move away from the wall.
        world.setGravity(Vec2.of(0, -300));
        steps(world, 10);
        assertTrue(ball.getPosition().y() < 180);
    }

    @Test
    public void ballRollingOntoAHoleTouchesItAndHolesDoNotStopIt() throws Exception {
        LevelMap world = load("fall");
        Body ball = world.getBody(0);
        Body hole = world.getBody(2);
        world.setGravity(Vec2.of(300, 0));
        assertNull(CollisionChecker.check(hole, ball));
        boolean touched = false;
        // Stops at the first step that reports contact, or after 60 steps (two seconds).
        for (int i = 0; i < 60 && !touched; i++) {
            world.step();
            touched = CollisionChecker.check(hole, ball) != null;
        }
        assertTrue(touched);
        steps(world, 30);
        // The ball reaching past x = 320 shows that it rolled on across the hole.
        assertTrue("a hole is not solid", ball.getPosition().x() > 320);
        world.removeBody(ball);
        // Removing the ball empties slot 0, and the last slot of the bodies array is then null.
        assertNull(world.getBody(0));
        assertNull(world.getBodies()[world.getBodies().length - 1]);
    }

    @Test
    public void pinnedSpringTurnsTheBarAtItsTargetSpeed() throws Exception {
        LevelMap world = load("motors");
        Body bar = world.getBody(0);
        steps(world, 5);
        // Five steps are enough for the spring to bring the bar to 1 rad/s, within 64.
        assertEquals(4096, bar.angularVelocity, 64);
        int angle = bar.angle;
        steps(world, 30);
        assertEquals(4096, bar.angularVelocity, 64);
        // One second at 1 rad/s.
        assertEquals(4096, SineTable.wrapAngle(bar.angle - angle), 128);
        // The pin keeps the bar's x fixed while it turns.
        assertEquals(100, bar.getPosition().x());
    }

    @Test
    public void springDrivesABodyToItsTargetSpeed() throws Exception {
        LevelMap world = load("motors");
        Body body = world.getBody(1);
        steps(world, 10);
        // 60 << 12 is 245760, so this means 60 units per second, within one unit.
        assertEquals(60 << 12, body.velocity.x, 1 << 12);
        assertEquals(0, body.velocity.y);
    }

    @Test
    public void ropeParticlesDieAfterTheirLifetimeAndBounceOffWalls() throws Exception {
        LevelMap world = load("motors");
        Rope rope = (Rope) world.ropes.elementAt(0);
        steps(world, 120);
        int live = 0;
        for (int i = 0; i < rope.count; i++) {
            if (rope.lifetimes[i] > 0) {
                live++;
                // The floor's top is at y = 170.
                assertTrue(rope.ys[i] >> 12 <= 170);
            }
        }
        // About 30 a second, each living one second, out of 64 slots.
        assertTrue("live " + live, live > 15 && live < 45);
    }

    @Test
    public void ropeCarriesItsSurplusSoAFractionalRateHolds() throws Exception {
        LevelMap world = load("rate");
        Rope rope = (Rope) world.ropes.elementAt(0);
        steps(world, 30);
        int live = 0;
        for (int i = 0; i < rope.count; i++)
            if (rope.lifetimes[i] > 0)
                live++;
        // 45 a second is one and a half a step: the half left over carries into the next step.
        assertEquals(45, live);
    }

    /**
     * A bad marker must make reading fail, before any LevelMap is built.
     */
    @Test(expected = RuntimeException.class)
    public void levelWithABadMarkerDoesNotLoad() throws Exception {
        LevelReader.read(new DataReader("/testlevels/badmarker.phy"));
    }
}
