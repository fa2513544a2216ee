import com.nokia.mid.ui.FullCanvas;
import javax.microedition.media.PlayerListener;

class GameCanvas extends FullCanvas implements Runnable, PlayerListener
{
	private static int animFrame2;
	private static int areaType;
	private static int lives;
	private static boolean paused;
	private static int scrollX;
	// 8 entiers par entite : [0] type, [1] x, [2] y, [3..7] etat propre au type
	private static int[] entities = new int[480];
	private static int frame;

	// Dessine l'entite ID a sa position, decalee par le scrolling selon le type de zone
	public void drawEntity(int ID){
		// ID << 3 is ID * 8, the start of the entity's 8-int block (ID 5 gives slots 40 to 47).
		// With 480 ints, ID must be 0 to 59 or the array read throws.
		int entX = entities[( ID << 3 ) + 1];
		int entY = entities[( ID << 3 ) + 2];
		// Only type 29 sets these. They stay black when its colour digit is 3 or more.
		int entColorR = 0;
		int entColorG = 0;
		int entColorB = 0;
		
		// Scrolling vertical pour la zone 2, aucun pour les zones 1 et 3, horizontal sinon
		if(areaType == 2){
			entY =  entities[( ID << 3 ) + 2] - scrollX;
		}else  if (areaType == 1 || areaType == 3){
			;
		}else{
			entX -= scrollX;
		}
		
		// Each case reads the same 8-int block in its own way. Types with no case (11 to 13, 41,
		// 48 to 51, and any other) fall to default and draw nothing.
		switch ( entities[( ID << 3 ) + 0] ){
		
		case 0:
			if(entities[( ID << 3 ) + 3] == 0){
				// The three walk columns 72, 96 and 120 each hold for 2 ticks. Slot 4 picks the
				// 40-px row.
				drawSprite(12, entX-12, entY-32, 24, 40, 72 + ((animFrame2/2)%3)*24, entities[( ID << 3 ) + 4] * 40 );
			}else if(entities[( ID << 3 ) + 3] == 1){
				drawSprite(12, entX-12, entY-32, 24, 40, 144, entities[( ID << 3 ) + 4] * 40 );
			}else if(entities[( ID << 3 ) + 3] == 2){
				drawSprite(12, entX-12, entY-32, 24, 40, 168, entities[( ID << 3 ) + 4] * 40 );
			}else if(entities[( ID << 3 ) + 3] == 4){
				drawSprite(12, entX-12, entY-32, 24, 40, 192, entities[( ID << 3 ) + 4] * 40 );
			}
			break;
			
		case 1:
			if(entities[( ID << 3 ) + 3] == 1)
				drawSprite(12, entX, entY, 24, 40, (entities[( ID << 3 ) + 4]%3)*24, (entities[( ID << 3 ) + 4]/3)*40 );
			else if(entities[( ID << 3 ) + 3] > 1)
				drawSprite(12, entX, entY, 24, 40, 24*(4-entities[( ID << 3 ) + 3]), 0);
			break;
			
		case 2:
			// && binds tighter than ||, so this reads as slot 4 in 0..4, or slot 4 equal to 99.
			if(entities[( ID << 3 ) + 4] >= 0 && entities[( ID << 3 ) + 4] <= 4 || entities[( ID << 3 ) + 4] == 99 ){// vole
				drawSprite(14, entX, entY, 32, 32, 192,0);
			}else if(entities[( ID << 3 ) + 4] >= 5 && entities[( ID << 3 ) + 4] <= 8){//descend
				drawSprite(14, entX, entY, 32, 32, 224,0);
			}else if(entities[( ID << 3 ) + 4] >= 9 && entities[( ID << 3 ) + 4] <= 20){//explose
				
				// By slot 4: 9..12 light, 13..16 mid, 17..20 dark. The fill goes under the sprite,
				// so it must come first.
				int _col1_R = 219, _col1_G = 43, _col1_B = 0;
				if(entities[( ID << 3 ) + 4] <= 12){
					_col1_R = 255;	_col1_G = 119;	_col1_B = 97;
				}else if(entities[( ID << 3 ) + 4] >= 17){
					_col1_R = 165;	_col1_G = 0;	_col1_B = 0;
				}
				// Rectangle de couleur
				fillRectColor(entX, entY, 32, 32, _col1_R, _col1_G, _col1_B);
				drawSprite(14, entX, entY, 32, 32, 192,32);
			}
			break;
			
		case 3:
			if(entities[( ID << 3 ) + 4] > 0 ){
				int _trans_apple = 0;
				// Slot 5 builds a triangle wave: 0..7 gives 0..7, 8..23 gives 8 down to -7, 24..31
				// gives -8..-1, and 32 or more gives 0. Shifted left by 2, this sways the sprite
				// up to 32 px. The sway is sideways in area 2 and vertical elsewhere, opposite to
				// the scroll axis.
				if(entities[( ID << 3 ) + 5] < 8){
					_trans_apple = entities[( ID << 3 ) + 5];
				}else if(entities[( ID << 3 ) + 5] < 24){
					_trans_apple = ((16-entities[( ID << 3 ) + 5]));
				}else if(entities[( ID << 3 ) + 5] < 32){
					_trans_apple = entities[( ID << 3 ) + 5]-32;
				}
				if(areaType == 2){
					drawSprite(11, entX+(_trans_apple<<2), entY, 24, 16, 208, 0 );
				}else{
					drawSprite(11, entX, entY+(_trans_apple<<2), 24, 16, 208, 0 );
				}
			}
			break;
			
		case 4:
			drawSprite(11, entX-8, entY-8, 16, 16, 160+entities[( ID << 3 ) + 3]*16, 0 );	
			break;
			
		case 5:
			drawSprite(11, entX-16, entY-16, 32, 32, (entities[( ID << 3 ) + 3]/2)*32, 0);
			break;
			
		case 6:
			drawSprite(11, entX-16, entY-16, 32, 32, 96 + ((entities[( ID << 3 ) + 3]/2)%2)*32, 0);
			break;
			
		case 7:
			// Slot 3 values 30, 20 and 10 are special frames. Any other value v maps to column 160
			// + ((v - 1) % 2) * 24 and row 16 + ((v - 1) / 2) * 16; v = 3 gives (160, 32).
			if(entities[( ID << 3 ) + 3] == 30)
				drawSprite(11, entX-12, entY-24, 24, 16, 232, (animFrame2%3)*16);
			else if(entities[( ID << 3 ) + 3] == 20)
				drawSprite(11, entX-12, entY-24, 24, 16, 208, 32);
			else if(entities[( ID << 3 ) + 3] == 10)
				drawSprite(11, entX-12, entY-24, 24, 16, 208, 16);
			else
				drawSprite(11, entX-12, entY-24, 24, 16, 160 + ((entities[( ID << 3 ) + 3]-1)%2)*24,
						16 + ((entities[( ID << 3 ) + 3]-1)/2)*16);
			break;
			
		case 8:
			drawSprite(19, entX, entY, 16, 16, 144 + (animFrame2%2)*16, 144);
			break;
			
		case 9:
			drawSprite(19, entX, entY, 32, 16, 80, 112);
			// Slot 3 = 0 gives columns 112 and 128, and slot 3 = 2 gives 128 and 144.
			drawSprite(19, entX, entY+16, 16, 16, 128 - ((2-entities[( ID << 3 ) + 3])/2)*16, 112);
			drawSprite(19, entX+16, entY+16, 16, 16, 128 + (entities[( ID << 3 ) + 3]/2)*16, 112);
			break;
			
		case 10:
			// 99 % 10 is 9, so 99 has to be excluded here to reach the else branch. Values whose
			// last digit is 4 to 9 draw nothing; only a last digit of 3 draws.
			if(entities[( ID << 3 ) + 4]%10 >= 3 && entities[( ID << 3 ) + 4] != 99){
				if(entities[( ID << 3 ) + 4]%10 == 3)
					drawSprite(14, entX, entY, 32, 32, (entities[( ID << 3 ) + 3]%6)*32, (entities[( ID << 3 ) + 3]/6)*32);
			}else{
				drawSprite(14, entX, entY, 32, 32, 224, 32);
			}
			break;
			
		case 14:
			if(entities[( ID << 3 ) + 5] == 14)
				drawSprite(20, entX, entY, 16, 16, 32 + (1-entities[( ID << 3 ) + 3])*16, 0);
			else
				drawSprite(20, entX, entY, 16, 16, (1-entities[( ID << 3 ) + 3])*16, 0);
			// Only state 0 adds the extra tile to the right.
			if(entities[( ID << 3 ) + 3] == 0)
				drawSprite(20, entX+16, entY, 16, 16, 64, 0);
			break;
			
		case 15:
		{
			int _col_R = 219, _col_G = 43, _col_B = 0;
			if((animFrame2%4) == 0){
				_col_R = 255;	_col_G = 119;	_col_B = 99;
			}else if((animFrame2%4) == 2){
				_col_R = 167;	_col_G = 0;	_col_B = 0;
			}
			// Rectangle de couleur
			fillRectColor(entX, entY, 32, 32, _col_R, _col_G, _col_B);
			drawSprite(21, entX, entY, 32, 32, 0, 0);
			break;
		}
			
		case 16:
			drawSprite(11, entX-8, entY-8, 16, 16, 0, 32);
			break;
			
		case 17:
		case 61:
			drawSprite(11, entX-8, entY-8, 16, 16, 16, 32);
			break;
			
		case 18:
			if(entities[( ID << 3 ) + 3] <= 10){
				// Tremblement d'un pixel a gauche ou a droite
				drawSprite(20, entX + (((animFrame2%2) << 1) - 1), entY, 24, 32, 0,72);
			}else{
				drawSprite(20, entX, entY, 24, 32, 24*(animFrame2%2),72);
			}
			break;
			
		case 19:
			drawSprite(20, entX, entY, 16, 16, 32, 104 + ((animFrame2/3)%2)*16);
			break;
			
		case 20:
			drawSprite(20, entX, entY, 32, 32, 0, 104);
			break;
			
		case 21:
			// Height is (slot 3 + 1) * 16, drawn upward so the bottom stays at entY. Slot 3 = 2
			// gives 48 px from source y 64.
			drawSprite(12, entX, entY - (entities[( ID << 3 ) + 3]+1)*16, 16, (entities[( ID << 3 ) + 3]+1)*16, 248,
					32 + entities[( ID << 3 ) + 3]*16);
			break;
			
		case 22:
			drawSprite(11, entX-8, entY-8, 16, 16, 48, 32);
			break;
			
		case 23:
			drawSprite(20, entX-8, entY+48, 48, 72, 0,0);
			
			drawSprite(21, entX-32, entY-48, 96, 32, 0,0);
			drawSprite(21, entX-16, entY-16, 64, 32, 0,32);
			
			// (animFrame2 / 2) % 3 < 2 shows these sparks 4 ticks out of every 6.
			if( (((animFrame2/2)%3) < 2) ){	
				drawSprite(21, entX-8, entY-32, 8, 16, 64+(((animFrame2/2)%3))*16,72);
				drawSprite(21, entX+32, entY-32, 8, 16, 64+8+(((animFrame2/2)%3))*16,72);
			}
			
			// 40 and 79 draw one full frame. Only 41..78 draw the two halves.
			if ( entities[( ID << 3 ) + 3] == 40 || entities[( ID << 3 ) + 3] == 79)
				drawSprite(21, entX, entY-16, 32, 40, 64,32);
			else if (entities[( ID << 3 ) + 3] > 40 && entities[( ID << 3 ) + 3] <79){
				drawSprite(21, entX, entY-16, 32, 24, 0,64);
				drawSprite(21, entX, entY+8, 32, 24, 32,64);
			}
			break;
			
		case 24:
			// The else pairs with the inner if, so nothing is drawn while slot 5 is below the
			// threshold. For slot 3 % 10 = 1 the threshold is -6.
			if (entities[( ID << 3 ) + 5] >= (-2 * ( 4 - ( entities[( ID << 3 ) + 3] % 10 ))))
				if((entities[( ID << 3 ) + 3] % 10) == 0)
					drawSprite(20, entX, entY, 16, 16, 32, 152);
				else
					drawSprite(20, entX, entY, 16, 16, 32, 136);
			break;
			
		case 25:
			drawSprite(20, entX, entY, 16, 16, ((animFrame2%4)%2)*16,136+((animFrame2%4)/2)*16);
			break;
			
		case 26:
			if(entities[( ID << 3 ) + 4] >= 10){
				if (entities[( ID << 3 ) + 5] == 1)
					drawSprite(20, entX, entY, 16, 16, (entities[( ID << 3 ) + 3]/512)*16, 0);
				else for (int i = 0; i < entities[( ID << 3 ) + 5]; i ++){
						if (i == 0){	// Origine
							drawSprite(20, entX, entY, 16, 16, (entities[( ID << 3 ) + 3]/512)*16, 16);	
						}
						else if((entities[( ID << 3 ) + 3]&0x100) != 0){// Vers le bas
							drawSprite(20, entX, entY+16*i, 16, 16, 0,32+(i/(entities[( ID << 3 ) + 5]-1))*16);	
						}
						else if((entities[( ID << 3 ) + 3]&0x200) != 0){// Vers la gauche
							drawSprite(20, entX-16*i, entY, 16, 16, 16,32+(i/(entities[( ID << 3 ) + 5]-1))*16);		
						}
						else if((entities[( ID << 3 ) + 3]&0x400) != 0){// Vers la droite
							drawSprite(20, entX+16*i, entY, 16, 16, 32,32+(i/(entities[( ID << 3 ) + 5]-1))*16);		
						}
					}// end for
			}// endif
			break;
			
		case 27:
			drawSprite(12, entX, entY, 32, 40, 216,entities[( ID << 3 ) + 4] * 40 );
			break;
			
		case 28:
			drawSprite(11, entX+8-16, entY+8-16, 16, 16, 48+(entities[( ID << 3 ) + 4]/2)*16, 32);		
			break;
			
		case 29:
			// % and / bind left to right, so this is the ten-thousands digit of slot 3 (12345
			// gives 1). It picks the fill colour; slot 3 % 10 picks the sprite row.
			if(entities[( ID << 3 ) + 3] % 100000/10000 == 0){
				entColorR = 35; entColorG = 59; entColorB = 239;
			}else if(entities[( ID << 3 ) + 3] % 100000/10000 == 1){
				entColorR = 131; entColorG = 0; entColorB = 243;
			}else if(entities[( ID << 3 ) + 3] % 100000/10000 == 2){
				entColorR = 219; entColorG = 43; entColorB = 0;
			}
			
			if (entities[( ID << 3 ) + 4] % 10 == 0){
				fillRectColor(entX-28, entY-64, 56, 64, entColorR, entColorG, entColorB);
				drawSprite(21, entX-28, entY-64,  56, 32, 0,(entities[( ID << 3 ) + 3] % 10)*32 );	// Haut
				drawSprite(21, entX-28, entY-32,  56, 32, 56+(((animFrame2/6)%2)*56),(entities[( ID << 3 ) + 3] % 10)*32 );	// Bas
			}else if(entities[( ID << 3 ) + 4] % 10 == 1){
				fillRectColor(entX-28, entY-64, 56, 32, entColorR, entColorG, entColorB);
				fillRectColor(entX-28 - ((entities[( ID << 3 ) + 3] % 10)<<3), entY-32, 64, 32, entColorR, entColorG, entColorB);
				drawSprite(21, entX-28, entY-64,  56, 32, 0,(entities[( ID << 3 ) + 3] % 10)*32 );
				drawSprite(21, entX-28 - ((entities[( ID << 3 ) + 3] % 10)<<3), entY-32,  64, 32, 168,(entities[( ID << 3 ) + 3] % 10)*32 );
			}else if ((entities[( ID << 3 ) + 4] % 10) == 2){
				
				if (entities[( ID << 3 ) + 5] >= 2 && entities[( ID << 3 ) + 5] <= 3){
					// With d = slot 3 % 10, the x shift is -(d * 8) + 3 * (1 - 2d): d = 0 gives
					// +3, d = 1 gives -11.
					fillRectColor(entX-28 - ((entities[( ID << 3 ) + 3] % 10)<<3) + 3*(1 - (2*(entities[( ID << 3 ) + 3]%10))), entY-64, 64, 64, entColorR, entColorG, entColorB);
					drawSprite(21, entX-28 - ((entities[( ID << 3 ) + 3] % 10)<<3) + 3*(1 - (2*(entities[( ID << 3 ) + 3]%10))), entY-64,  64, 64, 232+(entities[( ID << 3 ) + 3] % 10)*64,0);
				}else{
					fillRectColor(entX-28, entY-64, 56, 64, entColorR, entColorG, entColorB);
					drawSprite(21, entX-28, entY-64,  56, 32, 0,(entities[( ID << 3 ) + 3] % 10)*32 );	// Haut
					drawSprite(21, entX-28, entY-32,  56, 32, 56,(entities[( ID << 3 ) + 3] % 10)*32 );	// Bas
				}
			}		
			break;
			
		case 30:
			if(entities[( ID << 3 ) + 5] < 14){
				// These two parts use fixed world x 640 and 708 minus the scroll, not entX, so
				// they ignore the scroll rule for area 2.
				drawSprite(20, 640-scrollX, 16, 112, 64, 0,0);
				drawSprite(20, 708-scrollX, 80, 16, 16, 240,0);
				if(entities[( ID << 3 ) + 3] < 46)
					drawSprite(20, entX, entY, 64, 32+16*((entities[( ID << 3 ) + 3] % 4)/2), 176 -64*((entities[( ID << 3 ) + 3] % 4)/2), 0);
				else
					drawSprite(20, entX, entY, 64, 48, 112, 0);
			}
			break;
			
		case 31:
			// slot 3 >> 8 picks a 64-px block: 0x100 gives 0, 0x200 gives 64.
			drawSprite(20, entX, entY, 32, 32, 32*((animFrame2/2)%2) + ((entities[( ID << 3 ) + 3] >> 8)-1)*64,64);
			break;
			
		case 32:
			drawSprite(20, entX, entY, 32, 32, 176 + 32*((entities[( ID << 3 ) + 3] % 8)/4),32);
			break;
			
		case 33:
			if(((entities[( ID << 3 ) + 4]/2)%4) == 3){
				drawSprite(20, entX, entY, 16, 16, 128,48); // Fermer
			}else{
				drawSprite(20, entX, entY, 16, 16, 112 + ((entities[( ID << 3 ) + 4]/2)%4)*16,48); // Ouverture
			}
			break;
			
		case 34:
			// Slot 5 is the length of one phase, and slot 3 steps through 7 alternating phases.
			// Past 7 * slot 5, a negative slot 3, or slot 5 of 0 all fall to the last else.
			if(entities[( ID << 3 ) + 3] >= 0 && entities[( ID << 3 ) + 3] < entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 0,0);
				drawSprite(21, entX, entY + 32, 64, 32, 0,32);
			}else if(entities[( ID << 3 ) + 3] >= entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 2*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 64,0);
				drawSprite(21, entX, entY + 32, 64, 32, 64,64);
			}else if(entities[( ID << 3 ) + 3] >= 2*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 3*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 0,0);
				drawSprite(21, entX, entY + 32, 64, 32, 0,64);
			}else if(entities[( ID << 3 ) + 3] >= 3*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 4*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 64,0);
				drawSprite(21, entX, entY + 32, 64, 32, 64,32);
			}else if(entities[( ID << 3 ) + 3] >= 4*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 5*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 0,0);
				drawSprite(21, entX, entY + 32, 64, 32, 0,32);
			}else if(entities[( ID << 3 ) + 3] >= 5*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 6*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 64,0);
				drawSprite(21, entX, entY + 32, 64, 32, 64,64);
			}else if(entities[( ID << 3 ) + 3] >= 6*entities[( ID << 3 ) + 5] && entities[( ID << 3 ) + 3] < 7*entities[( ID << 3 ) + 5]){
				drawSprite(21, entX, entY, 64, 32, 0,0);
				drawSprite(21, entX, entY + 32, 64, 32, 0,64);
			}else{
				drawSprite(21, entX, entY, 64, 32, 64,0);
				drawSprite(21, entX, entY + 32, 64, 32, 64,32);
			}
			break;
			
		case 35:
			if(entities[( ID << 3 ) + 4] < 0)
				drawSprite(21, entX, entY, 32, 16, 128,(entities[( ID << 3 ) + 3] % 100)*16 );	// left
			else
				drawSprite(21, entX, entY, 32, 16, 160 + (32* ((entities[( ID << 3 ) + 4] % 8)/4)),(entities[( ID << 3 ) + 3] % 100)*16 );	// right
			break;
			
		case 36:
			if(entities[( ID << 3 ) + 3] % 100 == 0){
				if(entities[( ID << 3 ) + 5] == -1)
					drawSprite(20, entX+8, entY-5, 16, 16, 240,32);
				else if(entities[( ID << 3 ) + 5] == 0)
					drawSprite(21, entX, entY-5, 32, 32, 128+(((animFrame2/2)%4)==3? 1:((animFrame2/2)%4))*32, 32);
				else if(entities[( ID << 3 ) + 5] == 1){
					// This tests the raw y from the array, not the scrolled entY.
					if(entities[( ID << 3 ) + 2] < 160)
						drawSprite(21, entX, entY, 32, 32, 192, 64);
					else
						drawSprite(21, entX, entY+5, 32, 32, 128+(((animFrame2/2)%4)==3? 1:((animFrame2/2)%4))*32, 64);
				}
			}else if(entities[( ID << 3 ) + 3] % 100 == 1){
				if(entities[( ID << 3 ) + 5] == -1)
					drawSprite(20, entX+8, entY-16+5, 16, 16, 240,48);
				else if(entities[( ID << 3 ) + 5] == 0)
					drawSprite(21, entX, entY-32+5, 32, 32, 128+(((animFrame2/2)%4)==3? 1:((animFrame2/2)%4))*32, 64);
				else if(entities[( ID << 3 ) + 5] == 1){
					if(entities[( ID << 3 ) + 2] > 80)
						drawSprite(21, entX, entY-32, 32, 32, 192, 64);
					else
						drawSprite(21, entX, entY-32-5, 32, 32, 128+(((animFrame2/2)%4)==3? 1:((animFrame2/2)%4))*32, 32);
				}
			}
			break;
			
		case 37:
			if(entities[( ID << 3 ) + 4] >= 0 && entities[( ID << 3 ) + 4] <8)
				drawSprite(24, entX, entY-16, 16, 16, 0, 16*((animFrame2/2)%2));
			else if(entities[( ID << 3 ) + 4] >= 8 && entities[( ID << 3 ) + 4] <12)
				drawSprite(24, entX, entY-16, 16, 16, 0, 32);
			else if(entities[( ID << 3 ) + 4] >= 12 && entities[( ID << 3 ) + 4] <16)
				drawSprite(24, entX-4, entY-16, 24, 16, 24, 8);
			else if(entities[( ID << 3 ) + 4] >= 16 && entities[( ID << 3 ) + 4] <20)
				drawSprite(24, entX-8, entY-20, 32, 24, 16, 24);
			else if(entities[( ID << 3 ) + 4] >= 20)
				drawSprite(24, entX-16, entY-24, 48, 32, 0, 48+32*((animFrame2/2)%3));
			break;
			
		case 38:
			drawSprite(21, entX+8-16, entY+16-24, 16, 16, 56+entities[( ID << 3 ) + 5]*16, 64);
			break;
			
		case 39:
			drawSprite(20, entX, entY, 96, 64, (entities[( ID << 3 ) + 3]/100)*96, 0);
			drawSprite(20, entX, entY+8, 24, 24, (entities[( ID << 3 ) + 3]%100)*24 + (entities[( ID << 3 ) + 3]/100)*72, 64);
			break;
			
		case 40:
			if(entities[( ID << 3 ) + 3] >= 30 && entities[( ID << 3 ) + 3] <39)
				drawSprite(21, entX-28, entY-20, 56, 32, 0,0);
			else if (entities[( ID << 3 ) + 3] == 39)
				drawSprite(21, entX-28, entY-20, 56, 32, 56,32);
			else if (entities[( ID << 3 ) + 3] >= 40)
				drawSprite(21, entX-28, entY-20, 56, 32, 56,0);
			if (entities[( ID << 3 ) + 3] >= 30){
				drawSprite(21, entX-28, entY+12, 56, 16, 0, 32);
				drawSprite(21, entX-28, entY+28, 56, 16, 0, 48+16*((entities[( ID << 3 ) + 3]/2)%2));
			}
			break;
			
		case 42:
			drawSprite(20, entX-12, entY-8, 24, 16, 144+24*((entities[( ID << 3 ) + 5]/2)%2),64);
			break;
			
		case 43:
			for (int i = 1; i <= entities[( ID << 3 ) + 5]+1; i ++)
				drawSprite(20, entX, entY+(i-1)*16, 16, 16, (i/(entities[( ID << 3 ) + 5]+1))*16, 64);
			break;
			
		case 44:
			drawSprite(20, entX-16, entY, 32, 16, 32, 0);
			// If slot 5 / 10 is even (slot 5 below 10 gives 0), the product is always even and
			// there is no flicker. If it is odd, the row alternates every tick.
			drawSprite(20, entX-16, entY+16, 32, 8, 32,16 + ((((entities[( ID << 3 ) + 5]/10)*animFrame2)%2) << 3));	
			break;
			
		case 45:
			if((entities[( ID << 3 ) + 3]%100)/10 == 0){
				
				// Slot 4 counts tiles stacked upward from entY. The base tile at entY is drawn
				// after the loop.
				for(int i = 1; i < entities[( ID << 3 ) + 4]; i ++){
					if (i == 1 && entities[( ID << 3 ) + 4] > 2)
						drawSprite(20, entX-16, entY+(-i*16), 32, 16, 0,32);
					else if (i == entities[( ID << 3 ) + 4]-1)
						drawSprite(20, entX-16, entY+(-i*16), 32, 16, 0,0);
					else
						drawSprite(20, entX-16, entY+(-i*16), 32, 16, 0,16);
				}
				drawSprite(20, entX-16, entY, 32, 16, 0,48);
			}else if((entities[( ID << 3 ) + 3]%100)/10 == 1){
				
				for(int i = 0; i < entities[( ID << 3 ) + 4]; i ++){
					if (i >= 2)
						drawSprite(20, entX-16, entY-(i*16), 32, 16, 0,16);
					else
						drawSprite(20, entX-16, entY-(i*16), 32, 16, 0,48-(i*16));
				}
				
			}
			break;
			
		case 46:
			drawSprite(21, entX-16, entY-16, 32, 32, entities[( ID << 3 ) + 5]*32, 32);	
			break;
			
		case 47:
			// Slot 4 % 4 of 0..3 maps to columns 2, 1, 0, 1 in 32-px steps.
			drawSprite(21, entX, entY, 32, 32, ((Math.abs((entities[( ID << 3 ) + 4]%4)-2))*32),0);
			
			drawSprite(20, entX, entY+32, 32, 40, 32,32);
			break;
			
		case 52:
			if(entities[( ID << 3 ) + 3] == -1)	// Chrono 0
				drawSprite(17, entX-8, entY-8, 16, 16, 0, 16);
			else if(scrollX == (16+(areaType/3)*12))
				drawSprite(17, entX-6-6, entY-6-6, 24, 24, 64+((animFrame2/2)%2)*24, 8);
			else
				if(entities[( ID << 3 ) + 4] < 30)
					drawSprite(17, entX-8, entY-8, 16, 16, 0, 0);
				else if(entities[( ID << 3 ) + 4] == 30)
					drawSprite(17, entX-8, entY-8, 16, 16, 16, 16);
				else
					drawSprite(17, entX-8, entY-8, 16, 16, 16*2+((animFrame2/2)%2)*16, 16);
			break;
			
		case 53:
			if(entities[( ID << 3 ) + 4] == -1)	// Chrono 0
				drawSprite(17, entX-8, entY-8, 16, 16, 0, 16);
			else if(entities[( ID << 3 ) + 4] < 15)
				drawSprite(17, entX-8, entY-8, 16, 16, 0, 0);
			else if (entities[( ID << 3 ) + 4] == 15)
				drawSprite(17, entX-8, entY-8, 16, 16, 16, 0);
			else
				drawSprite(17, entX-8, entY-8, 16, 16, 16*2+((animFrame2/2)%2)*16, 0);
			break;
			
		case 54:
		{
			int _col_R = 219, _col_G = 43, _col_B = 0;
			if((animFrame2%4) == 0){
				_col_R = 255;	_col_G = 119;	_col_B = 99;
			}else if((animFrame2%4) == 2){
				_col_R = 167;	_col_G = 0;	_col_B = 0;
			}
			// Rectangle de couleur
			fillRectColor(entX-16, entY-16, 32, 32, _col_R, _col_G, _col_B);
			
			if(entities[( ID << 3 ) + 4] == 10)
				drawSprite(18, entX-16, entY-16, 32, 32, 32,0);
			else if(entities[( ID << 3 ) + 4] > 10)
				drawSprite(18, entX-16, entY-16, 32, 32, 32,32);
			else
				drawSprite(18, entX-16, entY-16, 32, 32, 0,0);
			break;
		}
			
		case 55:
		{
			int _col_R = 219, _col_G = 43, _col_B = 0;
			if((animFrame2%4) == 0){
				_col_R = 255;	_col_G = 119;	_col_B = 99;
			}else if((animFrame2%4) == 2){
				_col_R = 167;	_col_G = 0;	_col_B = 0;
			}
			// Rectangle de couleur
			fillRectColor(entX-16, entY-16, 32, 32, _col_R, _col_G, _col_B);
			
			if(entities[( ID << 3 ) + 4] == 19 || entities[( ID << 3 ) + 4] == 35)
				drawSprite(18, entX-16, entY-16, 32, 32, 32,0);
			else if(entities[( ID << 3 ) + 4] > 19 && entities[( ID << 3 ) + 4] < 35)
				drawSprite(18, entX-16, entY-16, 32, 32, 0,32);
			else
				drawSprite(18, entX-16, entY-16, 32, 32, 0,0);
			break;
		}
			
		case 56:
			// The frame count grows with slot 4: 0..10 gives 2 frames, 11..21 gives 3.
			drawSprite(21, entX-6-6, entY-6-6, 24, 24, ((animFrame2/2)%(2+entities[( ID << 3 ) + 4]/11))*24, 0);
			break;
			
		case 57:
			drawSprite(20, entX-16, entY-16, 32, 32, (entities[( ID << 3 ) + 4])*32, 0);
			break;
			
		case 58:
			if(entities[( ID << 3 ) + 4] >= 5)
				drawSprite(15, entX-6-2, entY+16-40, 16, 24, 5*16, 48);
			else
				drawSprite(15, entX-6-6, entY+16-40, 24, 24, 32+(entities[( ID << 3 ) + 3])*24, 48);
			break;
			
		case 59:
			if(entities[( ID << 3 ) + 4] >= 5)
				drawSprite(15, entX-6-2, entY+16-40, 16, 24, 1*16, 48);
			else
				drawSprite(15, entX-6-6, entY+16-40, 24, 24, 3*24, (entities[( ID << 3 ) + 3])*24);
			break;
			
		case 60:
			if(entities[( ID << 3 ) + 4] == 0 && entities[( ID << 3 ) + 5] >=16 && entities[( ID << 3 ) + 5] <=20)
				drawSprite(15, entX-8, entY+16-40, 16, 24, 0, 48);
			else
				drawSprite(15, entX-6-6, entY+16-40, 24, 24, ((animFrame2/2)%3)*24, (entities[( ID << 3 ) + 3] % 10)*24);
			break;
			
		case 62:
		{
			int _col_R = 219, _col_G = 43, _col_B = 0;
			if((animFrame2%4) == 0){
				_col_R = 255;	_col_G = 119;	_col_B = 99;
			}else if((animFrame2%4) == 2){
				_col_R = 167;	_col_G = 0;	_col_B = 0;
			}
			// Rectangle de couleur
			fillRectColor(entX-8, entY-8, 16, 16, _col_R, _col_G, _col_B);
			drawSprite(20, entX-8, entY-8, 16, 16, entities[( ID << 3 ) + 4]*16,0);
			break;
		}
			
		case 63:
			if(entities[( ID << 3 ) + 3] <= 17)
				drawSprite(21, entX-16, entY-16, 32, 32, 16+(((animFrame2/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 0);
			else if(entities[( ID << 3 ) + 3] >= 18 && entities[( ID << 3 ) + 3] <= 37){ // Les deux moities s'ecartent
				// The gap grows 2 px per step: 18 gives 2, 37 gives 40, which matches the fixed 2
				// * 20 below.
				drawSprite(21, entX-16-2*(entities[( ID << 3 ) + 3]-17), entY-16, 32, 32, 16+(((animFrame2/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
				drawSprite(21, entX-16+2*(entities[( ID << 3 ) + 3]-17), entY-16, 32, 32, 16+(((animFrame2/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
			}else if(entities[( ID << 3 ) + 3] >= 38 && entities[( ID << 3 ) + 3] <= 55){ // Ecart maximal
				drawSprite(21, entX-16-2*20, entY-16, 32, 32, 16+(((animFrame2/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
				drawSprite(21, entX-16+2*20, entY-16, 32, 32, 16+(((animFrame2/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
			}else if(entities[( ID << 3 ) + 3] >= 56){ // Les deux moities se rapprochent
				// Going back, 56 gives 40 and 76 gives 0. Past 76 the offset turns negative and
				// the halves cross.
				drawSprite(21, entX-16-2*(76-entities[( ID << 3 ) + 3]), entY-16, 32, 32, 16+(((animFrame2/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
				drawSprite(21, entX-16+2*(76-entities[( ID << 3 ) + 3]), entY-16, 32, 32, 16+(((animFrame2/3)%2)*32) + (entities[( ID << 3 ) + 5]/11)*64, 32);
			}
			break;
			
		case 64:
			drawSprite(21, entX-8, entY-8, 16, 16, 0, ((animFrame2/2)%4)*16);
			break;

		default:
			break;
		}
		
	}

}
