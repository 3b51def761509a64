package app.effect2;

import app.graphics.EnvelopeAction;
import app.graphics.PooledCommand;

public abstract class BaseEnvelopeEffect extends BaseEffect
{
    private static String errorPrefix = decode("".toCharArray());

    private boolean configured ;
    private boolean running ;

    private neat.geom.transform.Transform mainEnvelope = null;
    private neat.geom.transform.Transform secondaryEnvelope = null;

    private neat.geom.Fixed primaryAmp = null;
    private neat.geom.Fixed primaryStart = null;
    private neat.geom.Fixed primaryEnd = null;

    private neat.geom.Fixed secondaryAmp = null;
    private neat.geom.Fixed secondaryStart = null;
    private neat.geom.Fixed secondaryEnd = null;

    private neat.geom.Fixed tailAmp = null;

    private void configure(EnvelopeAction action_) {
        reset();
        configured = true ;
        running = false ;

        mainEnvelope = neat.geom.transform.Transform.obtain();
        if (action_.offset != null) {
            secondaryEnvelope = action_.offset.toVector();
        }

        if (action_.primaryRadius != null && action_.primaryStep != null) {
            primaryAmp = neat.geom.Fixed.obtain();
            board.randomFixed(primaryAmp);
            primaryAmp.multiply(neat.geom.Fixed.FULL_TURN);
            primaryStart = action_.primaryStep.toFixed();
            primaryEnd = action_.primaryRadius.toFixed();
        }

        if (action_.secondaryRadius != null && action_.secondaryStep != null) {
            secondaryAmp = neat.geom.Fixed.obtain();
            board.randomFixed(secondaryAmp);
            secondaryAmp.multiply(neat.geom.Fixed.FULL_TURN);
            secondaryStart = action_.secondaryStep.toFixed();
            secondaryEnd = action_.secondaryRadius.toFixed();
        }

        if (action_.tailStep != null) {
            tailAmp = action_.tailStep.toFixed();
            if (tailAmp.isZero()) {
                tailAmp.delete();
                tailAmp = null ;
            }
        }
    }

    private void reset() {
        if (! configured) return ;
        configured = false ;
        running = false ;
        if (mainEnvelope != null) {
            mainEnvelope.delete();
            mainEnvelope = null ;
        }
        if (secondaryEnvelope != null) {
            secondaryEnvelope.delete();
            secondaryEnvelope = null ;
        }
        if (primaryAmp != null) {
            primaryAmp.delete();
            primaryAmp = null ;
        }
        if (primaryStart != null) {
            primaryStart.delete();
            primaryStart = null ;
        }
        if (primaryEnd != null) {
            primaryEnd.delete();
            primaryEnd = null ;
        }
        if (secondaryAmp != null) {
            secondaryAmp.delete();
            secondaryAmp = null ;
        }
        if (secondaryStart != null) {
            secondaryStart.delete();
            secondaryStart = null ;
        }
        if (secondaryEnd != null) {
            secondaryEnd.delete();
            secondaryEnd = null ;
        }
        if (tailAmp != null) {
            tailAmp.delete();
            tailAmp = null ;
        }
    }

    protected final void renderFull(neat.geom.linear.Vector3 result) {
        if (running) return ;
        running = true ;
        mainEnvelope.setFrom(result);
    }

    protected final void pause() {
        if (! running) return ;
        running = false ;
    }

    private void advanceBy(int deltaT) {
        if (! running) return ;
        neat.geom.transform.Transform envelope = neat.geom.transform.Transform.obtain();
        envelope.copyFrom(mainEnvelope);
        if (secondaryEnvelope != null)
            envelope.add((neat.geom.linear.Vector3)secondaryEnvelope);

        if (primaryAmp != null) {
            neat.geom.Fixed fixed = neat.geom.Fixed.obtain();
            fixed.assign(primaryStart).times(deltaT);
            primaryAmp.add(fixed).wrapAngle();
            fixed.assign(primaryAmp).cos().multiply(primaryEnd);
            envelope.x.add(fixed);
            fixed.assign(primaryAmp).sin().multiply(primaryEnd);
            envelope.y.add(fixed);
            fixed.delete();
        }

        if (secondaryAmp != null) {
            neat.geom.Fixed fixed = neat.geom.Fixed.obtain();
            fixed.assign(secondaryStart).times(deltaT);
            secondaryAmp.add(fixed).wrapAngle();
            fixed.assign(secondaryAmp).cos().multiply(secondaryEnd);
            envelope.x.add(fixed);
            fixed.assign(secondaryAmp).sin().multiply(secondaryEnd);
            envelope.y.add(fixed);
            fixed.delete();
        }

        if (tailAmp != null) {
            // scale about the current position, factor clamped to [0, 1]
            neat.geom.linear.Vector3 vector = getMatrix();
            envelope.subtract(vector);
            neat.geom.Fixed fixed = neat.geom.Fixed.obtain();
            fixed.assign(tailAmp).times(deltaT);
            if (fixed.lessThan(0)) fixed.set(0);
	    else if (fixed.greaterThan(1)) fixed.set(1);
            envelope.scale((neat.geom.Point)fixed);
            fixed.delete();
            envelope.add(vector);
        }
        updateOffset(envelope);
        envelope.delete();
    }

    protected final void renderPartial(neat.geom.linear.Vector3 result) {
        if (! running) return ;
        mainEnvelope.setFrom(result);
    }


    public void onStep(int deltaT) {
        super.onStep(deltaT);
        advanceBy(deltaT);
    }

    public void initialize(PooledCommand action) {
        super.initialize(action);
        // cast command to target
        if (action instanceof EnvelopeAction) {
            configure((EnvelopeAction)action);
        } else {
            throw new RuntimeException(errorPrefix + action);
        }
    }

    public void reuse() {
        super.reuse();
        configured = false ;
        running = false ;
    }

    public void recycle() {
        reset();
        super.recycle();
    }

    private static String decode(char[] data) {
        for (int i = 0; i < data.length; i++)
            data[i] ^= i % 5 == 0 ? 81 :
                      i % 5 == 1 ? 122 :
                      i % 5 == 2 ? 20 :
                      i % 5 == 3 ? 106 : 116;
        return new String(data).intern();
    }

}
