package app.resource;

import neat.object.shadow.ShadowType;

public abstract class ClipShapePool extends ShadowType {
}
