/*
 * Turns one block-face quad into the output quads for connected-texture (CTM) and overlay rules
 * from a RuleSet.Selection. emit tries the CTM rules first, where a fixed or repeat tile remaps
 * the quad's UVs onto another sprite and compact CTM splits the quad into up to four quadrant
 * quads, and falls back to the plain quad. It then stacks matching overlays just in front.
 * Neighbour tests and sprites come from Context, and every quad is written to Output as copy, then
 * setters, then emit. The texture's world directions, found by axes from the quad's UV-to-position
 * mapping, drive repeat indexing, compact neighbour lookups and connected overlays.
 */
package com.zenrenex.lrtvisuals.render;

import com.zenrenex.lrtvisuals.rules.CtmRule;
import com.zenrenex.lrtvisuals.rules.OverlayRule;
import com.zenrenex.lrtvisuals.rules.ResourceId;
import com.zenrenex.lrtvisuals.rules.RuleSet;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class FeatureRenderer {
    /**
     * Tolerance for treating sprite widths, axis vector components and normal lengths as zero.
     */
    private static final float EPS = 1e-5f;
    private FeatureRenderer() {}
    /**
     * Declaration order matters because opposite flips the lowest ordinal bit, which pairs
     * DOWN/UP, NORTH/SOUTH and WEST/EAST.
     */
    public enum Face {DOWN(0,-1,0),UP(0,1,0),NORTH(0,0,-1),SOUTH(0,0,1),WEST(-1,0,0),EAST(1,0,0);
        /**
         * coordinate is the block position projected on this direction, so EAST at x=5 gives 5 and
         * WEST gives -5. It is computed in long.
         */
        public final int x,y,z; Face(int x,int y,int z){this.x=x;this.y=y;this.z=z;} public Face opposite(){return values()[ordinal()^1];} public int axis(){return x!=0?0:y!=0?1:2;} public long coordinate(Context c){return (long)x*c.x()+(long)y*c.y()+(long)z*c.z();}}
    /**
     * Vertices are indexed 0 to 3. face() may be null, and then no rule is applied.
     */
    public interface Quad {float x(int v); float y(int v); float z(int v); float u(int v); float v(int v); int color(int v); int light(int v); boolean hasNormal(int v); float nx(int v); float ny(int v); float nz(int v); Face face();}
    public interface Sprite{String id(); float u0(); float u1(); float v0(); float v1();}
    /**
     * Each emitted quad starts with copy(q), has individual attributes overridden, and is finished
     * by emit().
     */
    public interface Output{void copy(Quad q); void pos(int v,float x,float y,float z); void uv(int i,float u,float v); void color(int v,int c); void light(int v,int l); void normal(int v,float x,float y,float z); void tint(int i); void layer(String l); void emit();}
    /**
     * A sprite returned with an id other than the requested one is treated as missing. The default
     * axis "y" leaves faces unmapped.
     */
    public interface Context{int x();int y();int z();String blockId();Sprite sprite(ResourceId id);boolean sameBlock(int x,int y,int z);boolean overlayNeighbor(int x,int y,int z,OverlayRule rule);int overlayTint(OverlayRule rule);default String axis(){return "y";}}
    /**
     * right and down are the world faces along increasing u and v. The UV deltas of edges 0→1 and
     * 0→3 and their determinant are kept so that compact can invert the UV mapping.
     */
    private record Axes(Face right,Face down,float duS,float dvS,float duT,float dvT,float determinant){}

    /**
     * Returns true when a matching compact CTM rule or overlay rule exists, since only these can
     * emit more than one quad for the input. The checks mirror the ones emit and overlay use.
     */
    public static boolean needsExtra(Quad q, Sprite base, Context ctx, RuleSet.Selection set) {
        if (q.face()==null || base==null) return false;
        for (var c: set.ctm()) if(c.method()==CtmRule.Method.CTM_COMPACT && faceMatches(c.faces(),q.face(),ctx) && ctmTileMatches(c,base.id(),ctx.blockId())) return true;
        for (var o: set.overlays()) if (faceMatches(o.faces(),q.face(),ctx) && tileMatches(o.matchTiles(), base.id())) return true;
        return false;
    }

    /**
     * Emits at most one CTM result or the fallback quad, followed by any overlays.
     */
    public static void emit(Quad q, Sprite base, Output out, Context ctx, RuleSet.Selection set) {
        Face face=q.face(); CtmRule applied=null;
        // Rules are tried in selection order and the first one that produces output wins. A rule
        // with an out-of-range index, an unresolved sprite or a failed compact split falls through
        // to the next rule.
        if(face!=null&&base!=null){for(var c:set.ctm()) if(faceMatches(c.faces(),face,ctx)&&ctmTileMatches(c,base.id(),ctx.blockId())){
            // compact writes nothing before it returns false, so falling through never leaves
            // partial output.
            if(c.method()==CtmRule.Method.CTM_COMPACT){if(compact(q,base,out,ctx,c,set.color())){applied=c;break;}}
            else{int i=c.method()==CtmRule.Method.FIXED?0:repeatIndex(q,ctx,c.width(),c.height()); if(i>=0&&i<c.tiles().size()){var id=c.source().sprite(c.tiles().get(i)); var s=ctx.sprite(id); if(s!=null&&s.id().equals(id.toString())){base(q,out,set.color()); remap(q,base,s,out); out.emit(); applied=c; break;}}}}
        }
        // Also covers a null face or base sprite, which skips rule matching entirely.
        if(applied==null){base(q,out,set.color()); out.emit();}
        // The order counter advances for every overlay in the selection, including ones that later
        // reject the quad, so depth offsets follow list position.
        if(face!=null&&base!=null){int i=0; for(var o:set.overlays())overlay(q,base,out,ctx,o,i++);}
    }

    /**
     * With a block tint, the tint is baked into vertex colours and the output tint index is
     * cleared to -1.
     */
    private static void base(Quad q,Output out,Integer tint){out.copy(q); if(tint!=null){out.tint(-1); for(int i=0;i<4;i++)out.color(i,TintMath.multiply(q.color(i),tint));}}
    /**
     * Maps each UV proportionally from the base sprite's rectangle into s's. With base u 0.5–0.75
     * and s u 0–0.25, u=0.625 becomes 0.125. A near-zero base size leaves the copied UVs.
     */
    private static void remap(Quad q,Sprite b,Sprite s,Output out){float bw=b.u1()-b.u0(),bh=b.v1()-b.v0();if(Math.abs(bw)<EPS||Math.abs(bh)<EPS)return;for(int i=0;i<4;i++)out.uv(i,s.u0()+(q.u(i)-b.u0())/bw*(s.u1()-s.u0()),s.v0()+(q.v(i)-b.v0())/bh*(s.v1()-s.v0()));}
    /**
     * An empty set matches every face. "sides" covers the four faces with y==0.
     */
    public static boolean faceMatches(Set<String>f,Face face){return f.isEmpty()||f.contains("all")||f.contains(face.name().toLowerCase(Locale.ROOT))||face==Face.UP&&f.contains("top")||face==Face.DOWN&&f.contains("bottom")||face.y==0&&f.contains("sides");}
    // Maps the face into the block's local frame for x/z-oriented blocks before matching.
    private static boolean faceMatches(Set<String>f,Face face,Context c){var mapped=switch(c.axis()){case"x"->switch(face){case DOWN->Face.SOUTH;case UP->Face.NORTH;case NORTH->Face.EAST;case SOUTH->Face.WEST;case WEST->Face.DOWN;case EAST->Face.UP;};case"z"->switch(face){case DOWN->Face.SOUTH;case UP->Face.NORTH;case NORTH->Face.DOWN;case SOUTH->Face.UP;case WEST->Face.WEST;case EAST->Face.EAST;};default->face;};return faceMatches(f,mapped);}    public static boolean tileMatches(List<String>tiles,String id){if(tiles.isEmpty())return true;for(String raw:tiles){var r=ResourceId.parse(raw.replaceFirst("\\.png$",""));String p=r.path().replaceFirst("^textures/","");if(id.equals(r.namespace()+":"+p)||!p.contains("/")&&id.equals(r.namespace()+":block/"+p))return true;}return false;}
    /**
     * Rules without match tiles and match blocks are matched by their own properties file name.
     * For example, ".../glass.properties" yields namespace:glass, which tileMatches also accepts
     * as namespace:block/glass.
     */
    private static boolean ctmTileMatches(CtmRule rule,String baseId,String blockId){
        if(rule.matchTiles().isEmpty()&&rule.matchBlocks().isEmpty()){
            String path=rule.source().path(); path=path.substring(path.lastIndexOf('/')+1).replaceFirst("\\.properties$","");
            return tileMatches(List.of(rule.source().namespace()+":"+path),baseId);
        }
        // A rule that has only match blocks reaches here with an empty tile list, which
        // tileMatches accepts for any sprite.
        return tileMatches(rule.matchTiles(),baseId)||
                rule.method()==CtmRule.Method.CTM_COMPACT&&blockId.equals("minecraft:glass_pane")&&rule.matchTiles().contains("glass_pane")&&baseId.equals("minecraft:block/glass");
    }

    // Derives the world directions in which the texture's u and v axes run across the quad.
    private static Axes axes(Quad q){float duS=q.u(1)-q.u(0),dvS=q.v(1)-q.v(0),duT=q.u(3)-q.u(0),dvT=q.v(3)-q.v(0),det=duS*dvT-duT*dvS;if(Math.abs(det)<1e-12f)return null;float[] right=new float[3],down=new float[3];for(int a=0;a<3;a++){float s=coordinate(q,1,a)-coordinate(q,0,a),t=coordinate(q,3,a)-coordinate(q,0,a);right[a]=(s*dvT-t*dvS)/det;down[a]=(t*duS-s*duT)/det;}var rf=dir(right);var df=dir(down);return rf==null||df==null||rf.axis()==df.axis()?null:new Axes(rf,df,duS,dvS,duT,dvT,det);}
    /**
     * Picks the dominant component and rejects the vector if it is near zero or any other
     * component exceeds 2% of it. (0.01,1,0) gives UP, while (0.05,1,0) gives null.
     */
    private static Face dir(float[] v){int a=0;for(int i=1;i<3;i++)if(Math.abs(v[i])>Math.abs(v[a]))a=i;if(Math.abs(v[a])<EPS)return null;for(int i=0;i<3;i++)if(i!=a&&Math.abs(v[i])>Math.abs(v[a])*.02f)return null;return switch(a){case 0->v[a]>0?Face.EAST:Face.WEST;case 1->v[a]>0?Face.UP:Face.DOWN;default->v[a]>0?Face.SOUTH:Face.NORTH;};}
    private static float coordinate(Quad q,int v,int axis){return axis==0?q.x(v):axis==1?q.y(v):q.z(v);}
    /**
     * Row comes from the down coordinate and column from the right coordinate, both wrapped with
     * floorMod. For w=2, h=3, right=EAST at x=-3 and down=DOWN at y=4, the column is
     * floorMod(-3,2)=1, the row is floorMod(-4,3)=2, and the index is 5. Returns -1 when no axes
     * can be derived.
     */
    private static int repeatIndex(Quad q,Context c,int w,int h){var a=axes(q);if(a==null)return -1;return (int)(Math.floorMod(a.down.coordinate(c),h)*w+Math.floorMod(a.right.coordinate(c),w));}
    // Splits the quad into quarters and picks a compact CTM tile for each corner from its neighbours.
    private static boolean compact(Quad q,Sprite b,Output out,Context c,CtmRule rule,Integer tint){float bw=b.u1()-b.u0(),bh=b.v1()-b.v0();if(Math.abs(bw)<EPS||Math.abs(bh)<EPS)return false;var axes=axes(q);if(axes==null)return false;float[]alpha=new float[4],beta=new float[4];float umin=Float.POSITIVE_INFINITY,umax=Float.NEGATIVE_INFINITY,vmin=umin,vmax=umax;for(int i=0;i<4;i++){alpha[i]=(q.u(i)-b.u0())/bw;beta[i]=(q.v(i)-b.v0())/bh;umin=Math.min(umin,alpha[i]);umax=Math.max(umax,alpha[i]);vmin=Math.min(vmin,beta[i]);vmax=Math.max(vmax,beta[i]);}if(umax-umin<EPS||vmax-vmin<EPS||umin<-.02f||umax>1.02f||vmin<-.02f||vmax>1.02f)return false;
        // Every vertex must sit within 0.02 of a min or max edge in normalized UV, meaning the
        // quad covers an axis-aligned rectangle of the sprite.
        for(int i=0;i<4;i++)if(Math.min(Math.abs(alpha[i]-umin),Math.abs(alpha[i]-umax))>.02f||Math.min(Math.abs(beta[i]-vmin),Math.abs(beta[i]-vmax))>.02f)return false;
        // All five tiles must resolve before anything is emitted.
        Sprite[] tile=new Sprite[5];for(int i=0;i<5;i++){var id=rule.source().sprite(rule.tiles().get(i));tile[i]=c.sprite(id);if(tile[i]==null||!tile[i].id().equals(id.toString()))return false;}
        // Each non-empty quadrant uses the left or right and up or down neighbours on its side,
        // plus the diagonal only when both are the same block. Each vertex snaps to its quadrant's
        // nearest edge, and the UV deltas are inverted to give (ps, pt) along edges 0→1 and 0→3.
        // Position, colour, block and sky light (low and high 16 bits, blended separately) and
        // normal are then interpolated at (ps, pt). The normal is renormalized and set only when
        // all four vertices have one.
        for(int y=0;y<2;y++)for(int x=0;x<2;x++){float nu0=Math.max(umin,x*.5f),nu1=Math.min(umax,(x+1)*.5f),nv0=Math.max(vmin,y*.5f),nv1=Math.min(vmax,(y+1)*.5f);if(nu1-nu0<EPS||nv1-nv0<EPS)continue;Face h=x==0?axes.right.opposite():axes.right,v=y==0?axes.down.opposite():axes.down;boolean hs=c.sameBlock(h.x,h.y,h.z),vs=c.sameBlock(v.x,v.y,v.z),ds=hs&&vs&&c.sameBlock(h.x+v.x,h.y+v.y,h.z+v.z);var s=tile[CtmCompactResolver.tileForCorner(hs,vs,ds)];base(q,out,tint);for(int i=0;i<4;i++){float au=Math.abs(alpha[i]-umin)<Math.abs(alpha[i]-umax)?nu0:nu1,av=Math.abs(beta[i]-vmin)<Math.abs(beta[i]-vmax)?nv0:nv1;float nau=b.u0()+au*bw,nav=b.v0()+av*bh;float ps=((nau-q.u(0))*axes.dvT-(nav-q.v(0))*axes.duT)/axes.determinant;float pt=((nav-q.v(0))*axes.duS-(nau-q.u(0))*axes.dvS)/axes.determinant;out.pos(i,blend(q.x(0),q.x(1),q.x(2),q.x(3),ps,pt),blend(q.y(0),q.y(1),q.y(2),q.y(3),ps,pt),blend(q.z(0),q.z(1),q.z(2),q.z(3),ps,pt));out.uv(i,s.u0()+au*(s.u1()-s.u0()),s.v0()+av*(s.v1()-s.v0()));int color=blendColor(q,ps,pt);out.color(i,tint==null?color:TintMath.multiply(color,tint));int block=blendChannel(q.light(0),q.light(1),q.light(2),q.light(3),0,65535,ps,pt),sky=blendChannel(q.light(0),q.light(1),q.light(2),q.light(3),16,65535,ps,pt);out.light(i,block|sky<<16);if(q.hasNormal(0)&&q.hasNormal(1)&&q.hasNormal(2)&&q.hasNormal(3)){float nx=blend(q.nx(0),q.nx(1),q.nx(2),q.nx(3),ps,pt),ny=blend(q.ny(0),q.ny(1),q.ny(2),q.ny(3),ps,pt),nz=blend(q.nz(0),q.nz(1),q.nz(2),q.nz(3),ps,pt),length=(float)Math.sqrt(nx*nx+ny*ny+nz*nz);if(length>EPS)out.normal(i,nx/length,ny/length,nz/length);}}out.emit();}
        // Reaching this point means output was written, so emit stops trying further rules.
        return true;}

    /**
     * Blends each of the four 8-bit channels separately, so channels cannot bleed into each other.
     */
    private static int blendColor(Quad q,float u,float v){int result=0;for(int shift=0;shift<32;shift+=8)result|=blendChannel(q.color(0),q.color(1),q.color(2),q.color(3),shift,255,u,v)<<shift;return result;}
    /**
     * The channel is extracted with an unsigned shift and mask, then rounded and clamped to [0,
     * mask].
     */
    private static int blendChannel(int a,int b,int c,int d,int shift,int mask,float u,float v){return Math.max(0,Math.min(mask,Math.round(blend(a>>>shift&mask,b>>>shift&mask,c>>>shift&mask,d>>>shift&mask,u,v))));}
    /**
     * Bilinear weights sum to 1. (0,0), (1,0), (1,1) and (0,1) return p0, p1, p2 and p3, so
     * vertices are assumed to be in cyclic order.
     */
    private static float blend(float p0,float p1,float p2,float p3,float u,float v){return p0*(1-u)*(1-v)+p1*u*(1-v)+p2*u*v+p3*(1-u)*v;}

    // Overlays are pushed slightly outwards along the face, each later one a bit further, to avoid z-fighting.
    private static void overlay(Quad q,Sprite b,Output out,Context c,OverlayRule rule,int order){if(!faceMatches(rule.faces(),q.face(),c)||!tileMatches(rule.matchTiles(),b.id()))return;int[]choices;switch(rule.method()){case OVERLAY_FIXED->choices=new int[]{0};case OVERLAY_REPEAT->{int i=repeatIndex(q,c,rule.width(),rule.height());if(i<0)return;choices=new int[]{i};}case OVERLAY_RANDOM->choices=new int[]{Math.floorMod(positionHash(c.x(),c.y(),c.z()),rule.tiles().size())};default->{var a=axes(q);if(a==null)return;var right=a.right;var left=right.opposite();var down=a.down;var up=down.opposite();int edgeMask=OverlayIndexResolver.edges(neighbor(c,up,null,rule),neighbor(c,right,null,rule),neighbor(c,down,null,rule),neighbor(c,left,null,rule)),cornerMask=OverlayIndexResolver.corners(neighbor(c,up,left,rule),neighbor(c,up,right,rule),neighbor(c,down,right,rule),neighbor(c,down,left,rule));choices=OverlayIndexResolver.tileIndices(edgeMask,cornerMask);}}
        // If any chosen index is out of range or any sprite fails to resolve, the whole overlay is
        // dropped before output.
        var tiles=new Sprite[choices.length];for(int i=0;i<choices.length;i++){if(choices[i]<0||choices[i]>=rule.tiles().size())return;var id=rule.source().sprite(rule.tiles().get(choices[i]));tiles[i]=c.sprite(id);if(tiles[i]==null||!tiles[i].id().equals(id.toString()))return;}
        // RGB comes from Context.overlayTint when a tint block is named and is white otherwise,
        // while the quad's alpha byte is kept. The tint index is only passed on when there is no
        // tint block. The offset is 0.001 plus 0.0002 per order, so order 2 uses 0.0014.
        int color=rule.tintIndex()>=0&&!rule.tintBlock().isBlank()?c.overlayTint(rule):0xFFFFFF;float offset=.001f+order*.0002f;for(Sprite s:tiles){out.copy(q);out.layer(rule.layer());out.tint(rule.tintIndex()>=0&&rule.tintBlock().isBlank()?rule.tintIndex():-1);for(int i=0;i<4;i++){out.color(i,(q.color(i)&0xFF000000)|(color&0xFFFFFF));out.pos(i,q.x(i)+q.face().x*offset,q.y(i)+q.face().y*offset,q.z(i)+q.face().z*offset);}remap(q,b,s,out);out.emit();}}
        /**
         * b adds a second step for diagonals. For example, UP with EAST gives (1,1,0).
         */
        private static boolean neighbor(Context c,Face a,Face b,OverlayRule rule){return c.overlayNeighbor(a.x+(b==null?0:b.x),a.y+(b==null?0:b.y),a.z+(b==null?0:b.z),rule);}
    /**
     * Deterministic per position, so OVERLAY_RANDOM picks the same tile on every rebuild. The
     * caller's floorMod keeps the index non-negative.
     */
    private static int positionHash(int x,int y,int z){long l=(long)x*3129871^(long)z*116129781^y;l=l*l*42317861+l*11;return (int)(l^l>>>32);}
}
