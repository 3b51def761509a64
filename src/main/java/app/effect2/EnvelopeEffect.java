/*
 * Drives the weights of up to two voices on a host Board from a pooled envelope. configure reads a
 * ControlConfig, clamps its times and obtains the voices; trigger and release move a state machine
 * from idle through rise, hold and fall, or release, back to idle, and tick advances it by elapsed
 * time. Each tick also fades a second factor with host availability, moves a random-period phase
 * for the primary voice and schedules repeats of the secondary voice. updateOutput turns level
 * times factor into voice selection and weights. obtain must bind the host before configure, since
 * reset calls into it.
 */
package app.effect2;

import app.graphics.ControlAction;
import app.graphics.ControlConfig;
import neat.crypt.dump.Shadow;

public class EnvelopeEffect implements neat.system.Poolable {

    private static final int STATE_IDLE = 0;
    private static final int STATE_RISE = 1;
    private static final int STATE_HOLD = 2;
    private static final int STATE_FALL = 3;
    private static final int STATE_RELEASE = 4;

    private static neat.system.ObjectPool pool = new neat.system.ObjectPool(app.effect2.EnvelopeEffect.class);

    private Board host = null ;

    private boolean started ;

    private int attackTime ;
    private int holdTime ;
    private int decayTime ;

    private neat.crypt.ByteSource primaryVoice = null;
    private neat.geom.Fixed primaryStart = null ;
    private neat.geom.Fixed primaryEnd = null ;
    private int primaryDelay ;
    /**
     * Length of the current primary period; it divides deltaT to give the phase step, and a new
     * one is picked whenever it is zero or less.
     */
    private int delayTimer ;
    /**
     * Despite the names, ampStart keeps the wrapped primary phase and ampEnd the mapped value that
     * scales the primary weight.
     */
    private neat.geom.Fixed ampStart = null;
    private neat.geom.Fixed ampEnd = null;

    private int holdRemaining ;

    private neat.crypt.ByteSource secondaryVoice = null;
    private int secondaryMin ;
    private int secondaryMax ;
    private int secondaryRemaining ;

    /**
     * stateTimer counts time since the last state change; stateLevel is the envelope level and
     * stateOffset the availability fade, both clamped to [0, 1] by tick.
     */
    private int state ;
    private int stateTimer ;
    private neat.geom.Fixed stateLevel = null ;
    private neat.geom.Fixed stateOffset = null;

    private boolean active ;

    public void configure(ControlAction action) {
        reset();
        // Each early return leaves started false and the pooled values null, so isStarted reports
        // false.
        if (action.settings == null) return;
        ControlConfig config = null;
        Shadow config_ = action.settings.toConfig();
        if (config_ == null) return ;
        if (! (config_ instanceof ControlConfig)) {
            config_.delete();
            return ;
        }
        config = (ControlConfig)config_;
        if (! config.enabled) {
            config.delete();
            return ;
        }
        started = true ;
        attackTime = config.attack ;
        // Times below one become one, so the rise and fall divisions never divide by zero.
        if (attackTime <= 0) attackTime = 1 ;
        holdTime = config.hold ;
        if (holdTime <= 0) holdTime = 1 ;
        decayTime = config.decay ;
        if (decayTime <= 0) decayTime = 1 ;

        primaryVoice = host.lookupOrCreate(config.primaryVoice, true);
        if (primaryVoice != null) {
            if (config.primaryFrom != null) primaryStart = config.primaryFrom.toFixed();
            else {
                primaryStart = neat.geom.Fixed.obtain();
                primaryStart.set(0);
            }
            if (config.primaryTo != null) primaryEnd = config.primaryTo.toFixed();
            else {
                primaryEnd = neat.geom.Fixed.obtain();
                primaryEnd.set(1);
            }
            // primaryEnd now holds the span, not the end: the defaults 0 and 1 give 1, and 0.2 to
            // 0.8 gives 0.6.
            primaryEnd.subtract(primaryStart);
            primaryDelay = config.primaryDelay ;
            // Values of 1 or less become 2, so the half-period added when a new period is picked
            // is at least 1.
            if (primaryDelay <= 1) primaryDelay = 2 ;
        }

        secondaryVoice = host.lookupOrCreate(config.secondaryVoice, true);
        if (secondaryVoice != null) {
            secondaryMin = config.secondaryMin ;
            secondaryMax = config.secondaryMax ;
        }

        state = STATE_IDLE ;
        stateLevel = neat.geom.Fixed.obtain();
        stateOffset = neat.geom.Fixed.obtain();

        active = false ;
        delayTimer = 0 ;
        ampStart = neat.geom.Fixed.obtain();
        ampEnd = neat.geom.Fixed.obtain();
        holdRemaining = 0 ;
        secondaryRemaining = 0 ;
    }

    /**
     * Hands both voices back to the host and returns every pooled Fixed value; state and timers
     * are left for configure to set.
     */
    private void reset() {
        host.removeNode(primaryVoice) ; primaryVoice = null ;
        started = false ;
        if (primaryStart != null) {
            primaryStart.delete();
            primaryStart = null ;
        }
        if (primaryEnd != null) {
            primaryEnd.delete();
            primaryEnd = null ;
        }
        host.removeNode(secondaryVoice) ; secondaryVoice = null ;
        if (stateLevel != null) {
            stateLevel.delete();
            stateLevel = null ;
        }
        if (stateOffset != null) {
            stateOffset.delete();
            stateOffset = null ;
        }
        if (ampStart != null) {
            ampStart.delete();
            ampStart = null ;
        }
        if (ampEnd != null) {
            ampEnd.delete();
            ampEnd = null ;
        }
    }

    /**
     * Rise, fall and release keep the current level, so a release during a rise falls from the
     * level reached; the output update applies any change of activity at once.
     */
    private void setState(int nextState) {
        if (nextState == state) return ;
        int prevState = state ;
        state = nextState ;
        stateTimer = 0 ;
        switch (state) {
        case STATE_IDLE :
            stateLevel.set(0);
            break ;
        case STATE_RISE :
            break ;
        case STATE_HOLD :
            stateLevel.set(1);
            break ;
        default :
            break ;
        }
        updateOutput();
    }

    /**
     * From idle, fall or release the rise starts at the current level; during hold only the hold
     * timer restarts.
     */
    public void trigger() {
        if (state == STATE_RISE) return ;
        if (state == STATE_HOLD) {
            stateTimer = 0 ;
            return ;
        }
        setState(STATE_RISE);
    }

    public void release() {
        if (state == STATE_RELEASE) return ;
        if (state == STATE_IDLE) return ;
        setState(STATE_RELEASE);
    }

    public void tick(int deltaT) {
        if (state == STATE_IDLE) return ;

        boolean avail = host.isAvailable();
        if (avail) {
            // fade offset up towards full strength
            if (stateOffset.lessThan(1)) {
                // Each unit of time moves the offset by 1/500, so a full fade takes 500 units;
                // deltaT 16 moves it by 0.032.
                neat.geom.Fixed fixed = neat.geom.Fixed.obtain();
                fixed.set(deltaT).divide(500);
                stateOffset.add(fixed);
                fixed.delete();
                if (stateOffset.greaterThan(1)) {
                    stateOffset.set(1);
                }
                updateOutput();
            }
        } else {
            // fade offset down; nothing else runs once it has reached zero
            if (! stateOffset.greaterThan(0)) return ;
            neat.geom.Fixed fixed = neat.geom.Fixed.obtain();
            fixed.set(deltaT).divide(500);
            stateOffset.subtract(fixed);
            fixed.delete();
            if (stateOffset.lessThan(0)) {
                stateOffset.set(0);
            }
            updateOutput();
        }

        // process state main level change
        stateTimer += deltaT ;
        // A rise stalls while the host is unavailable, but hold, fall and release go on. Rise adds
        // deltaT/attackTime: attack 200 with deltaT 50 reaches 1 in four ticks and enters hold.
        // Release always uses 1000, whatever the decay.
        neat.geom.Fixed fixed ;
        switch (state) {
        case STATE_RISE :
            if (! avail) return ;
            fixed = neat.geom.Fixed.obtain();
            fixed.set(deltaT);
            fixed.divide(attackTime);
            stateLevel.add(fixed);
            fixed.delete();
            if (stateLevel.atLeast(1)) {
                stateLevel.set(1);
                setState(STATE_HOLD);
            }
            break ;
        case STATE_HOLD :
            if (stateTimer>=holdTime) {
                setState(STATE_FALL);
            }
            break ;
        case STATE_FALL :
            fixed = neat.geom.Fixed.obtain();
            fixed.set(deltaT);
            fixed.divide(decayTime);
            stateLevel.subtract(fixed);
            fixed.delete();
            if (stateLevel.atMost(0)) {
                stateLevel.set(0);
                setState(STATE_IDLE);
            }
            break ;
        case STATE_RELEASE :
            fixed = neat.geom.Fixed.obtain();
            fixed.set(deltaT);
            fixed.divide(1000);
            stateLevel.subtract(fixed);
            fixed.delete();
            if (stateLevel.atMost(0)) {
                stateLevel.set(0);
                setState(STATE_IDLE);
            }
            break ;
        }

        if (primaryVoice != null) {
            holdRemaining -= deltaT ;
            if (holdRemaining <= 0) {
                holdRemaining = 0 ;
                delayTimer = 0 ;
            }
            // pick the next random period
            if (delayTimer <= 0) {
                // With primaryDelay 10 the period is host.randomIndex(10) + 5.
                delayTimer = host.randomIndex(primaryDelay) + primaryDelay / 2 ;
            }
            // advance the phase, wrapped to [0, 1), and map it into the primary range
            fixed = neat.geom.Fixed.obtain();
            fixed.set(deltaT).divide(delayTimer);
            fixed.add(ampStart);
            // Phase 0.9, deltaT 20 and a period of 100 give 1.1, which wraps to 0.1.
            if (fixed.atLeast(1)) {
                fixed.minus(1);
            }
            ampStart.assign(fixed);
            // The phase becomes an angle, goes through oscillate, then is scaled by the span and
            // shifted by the start.
            fixed.multiply(neat.geom.Fixed.FULL_TURN);
            fixed.oscillate();
            fixed.multiply(primaryEnd);
            fixed.add(primaryStart);
            ampEnd.assign(fixed);
            fixed.delete();
        }

        if (secondaryVoice != null) {
            // A zero timer only schedules, so the first pass plays nothing; later the voice plays
            // when the countdown ends and the next delay is chosen on the same tick.
            if (secondaryRemaining > 0) {
                secondaryRemaining -= deltaT ;
                // play the secondary voice when its timer runs out
                if (secondaryRemaining <= 0) {
                    secondaryRemaining = 0 ;
                    host.selectAny(secondaryVoice);
                }
            }
            // schedule the next secondary voice
            if (secondaryRemaining <= 0) {
                // With min 1000 and max 3000 the delay is 1000 + host.randomIndex(2000).
                secondaryRemaining = secondaryMin + host.randomIndex(secondaryMax - secondaryMin);
            }
        }

        updateOutput();
    }

    public boolean isStarted() { return started ; }

    /**
     * Output is stateLevel times stateOffset; level 0.5, offset 1 and ampEnd 0.4 give a primary
     * weight of 0.2 and a secondary weight of 0.5.
     */
    private void updateOutput() {
        neat.geom.Fixed fixed_ = neat.geom.Fixed.obtain();
        fixed_.assign(stateLevel).multiply(stateOffset);

        // detect change to active
        boolean newActive = fixed_.greaterThan(0);
        if (active != newActive) {
            active = newActive ;
            if (active) {
                // The primary weight is zeroed before selection so the voice starts silent until
                // the weights below are set.
                host.setWeight(primaryVoice, 0);
                host.selectAny(primaryVoice);
            } else {
                host.deselectNode(primaryVoice);
                host.deselectNode(secondaryVoice);
            }
        }

        // update active weights
        if (active) {
            neat.geom.Fixed fixed = neat.geom.Fixed.obtain();
            if (primaryVoice != null) {
                fixed.assign(fixed_);
                fixed.multiply(ampEnd);
                host.setWeight(primaryVoice, fixed.toFloat());
            }
            if (secondaryVoice != null) {
                host.setWeight(secondaryVoice, fixed_.toFloat());
            }
            fixed.delete();
        }
        fixed_.delete();

    }

    /**
     * Takes an instance from the shared pool and binds the host that configure and reset call
     * into.
     */
    public static EnvelopeEffect obtain(Board host_) {
        EnvelopeEffect result = (EnvelopeEffect)pool.acquire();
        result.host = host_ ;
        return result;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        started = false ;
    }

    /**
     * reset must run before host is cleared, because it calls host.removeNode.
     */
    public void recycle() {
        reset();
        host = null ;
    }

}
